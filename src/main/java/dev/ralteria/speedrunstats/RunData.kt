package dev.ralteria.speedrunstats

/**
 * One run as stored in runs.json. Every split is a wall-clock millisecond value like runStart, and
 * null until reached. Every parameter has a default, so Gson builds a run through the no-argument
 * constructor and a field missing from the file keeps its default.
 */
data class RunData(
    val runStart: Long = 0L,
    val seed: Long = 0L,
    var runEnd: Long? = null,
    var completed: Boolean = false,
    var netherEnter: Long? = null,
    var bastionEnter: Long? = null,
    var fortressEnter: Long? = null,
    var strongholdEnter: Long? = null,
    var endEnter: Long? = null,
    var deathCount: Int = 0,
    var resetAt: String? = null,
    val deaths: MutableList<DeathEntry> = mutableListOf()
)
