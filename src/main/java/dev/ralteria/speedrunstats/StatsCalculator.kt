/*
 * Turns a list of recorded runs into summary figures and plain-text advice. compute splits runs
 * into completed and reset, derives durations from runStart and runEnd, totals deaths and reset
 * locations, then calls computeSplits for cumulative per-stage times and passes everything to
 * generateInsights. For the strongest/weakest split advice, segmentAverages re-reads the runs to
 * time each stage from the one reached before it. formatTime renders milliseconds for every
 * message. The object holds no state, so each call depends only on its argument.
 */
package dev.ralteria.speedrunstats

object StatsCalculator {

    /**
     * bestTimeMs and avgTimeMs are null when no completed run has an end timestamp;
     * mostCommonResetAt is null when there are no resets.
     */
    data class RunStats(
        val totalRuns: Int,
        val completedRuns: Int,
        val resetRuns: Int,
        val bestTimeMs: Long?,
        val avgTimeMs: Long?,
        val totalDeaths: Int,
        val avgDeathsPerRun: Double,
        val splits: List<SplitStats>,
        val mostCommonResetAt: String?,
        val insights: List<String>
    )

    /**
     * All times are cumulative milliseconds from the run's start, not per-stage durations.
     */
    data class SplitStats(
        val splitName: String,
        val bestMs: Long,
        val avgMs: Long,
        val worstMs: Long,
        val sampleCount: Int
    )

    fun compute(runs: List<RunData>): RunStats {
        val completed = runs.filter { it.completed }
        val resets = runs.filter { !it.completed }

        /**
         * A completed run with a null runEnd is skipped, so completedTimes can be shorter than
         * completedRuns.
         */
        val completedTimes = completed.mapNotNull { r ->
            r.runEnd?.let { it - r.runStart }
        }

        val totalDeaths = runs.sumOf { it.deathCount }
        /**
         * Resets with no resetAt are pooled under "unknown"; on a tie, maxByOrNull keeps the group
         * seen first.
         */
        val resetGroups = resets.groupBy { it.resetAt ?: "unknown" }
        val mostCommonReset = resetGroups.maxByOrNull { it.value.size }?.key

        val splits = computeSplits(runs)

        val insights = generateInsights(
            runs, completed, resets, splits,
            completedTimes, totalDeaths, mostCommonReset
        )

        return RunStats(
            totalRuns = runs.size,
            completedRuns = completed.size,
            resetRuns = resets.size,
            bestTimeMs = completedTimes.minOrNull(),
            avgTimeMs = if (completedTimes.isEmpty()) null else completedTimes.average().toLong(),
            totalDeaths = totalDeaths,
            avgDeathsPerRun = if (runs.isEmpty()) 0.0 else totalDeaths.toDouble() / runs.size,
            splits = splits,
            mostCommonResetAt = mostCommonReset,
            insights = insights
        )
    }

    private fun generateInsights(
        runs: List<RunData>,
        completed: List<RunData>,
        resets: List<RunData>,
        splits: List<SplitStats>,
        completedTimes: List<Long>,
        totalDeaths: Int,
        mostCommonReset: String?
    ): List<String> {
        val insights = mutableListOf<String>()
        // Returning here on empty input also keeps every division by runs.size below from dividing
        // by zero.
        if (runs.isEmpty()) return insights

        // Completion rate
        val completionRate = (completed.size.toFloat() / runs.size * 100)
        // For example, 3 completions in 40 runs gives 7.5, which lands in the under-10 branch and
        // prints as 7%.
        when {
            completionRate == 0f -> insights.add(
                "You haven't completed a run yet. Keep going — the first finish is the hardest."
            )
            completionRate < 10f -> insights.add(
                "Completion rate is ${completionRate.toInt()}%. Most runners are below 15% — you're on track."
            )
            completionRate < 30f -> insights.add(
                "Completion rate: ${completionRate.toInt()}%. Solid consistency for active grinding."
            )
            else -> insights.add(
                "Completion rate: ${completionRate.toInt()}%. Excellent — you finish what you start."
            )
        }

        // Weakest link / where most runs die
        if (mostCommonReset != null && mostCommonReset != "none") {
            // Uses the same "unknown" mapping as compute so the count matches the chosen group;
            // the percentage is of all runs, so 6 such resets in 20 runs reads 30%.
            val resetCount = resets.count { (it.resetAt ?: "unknown") == mostCommonReset }
            val percent = (resetCount.toFloat() / runs.size * 100).toInt()
            val label = mostCommonReset.replaceFirstChar { it.uppercase() }
            insights.add("$percent% of your runs end at \"$label\". Focus practice on this stage.")
        }

        // PB vs average gap
        if (completedTimes.size >= 2) {
            val best = completedTimes.min()
            val avg = completedTimes.average().toLong()
            // Never negative because best is the minimum; times of 600000 and 720000 give an
            // average of 660000 and a gap of 60000, shown as 01:00.000.
            val gap = avg - best
            insights.add(
                "Your PB is ${formatTime(gap)} faster than your average. " +
                        "Consistency gap to close."
            )
        }

        // Death analysis
        if (runs.size >= 3) {
            // Six deaths over four runs gives 1.5, which falls in the under-3 branch and prints as
            // "1.5".
            val avgDeaths = totalDeaths.toDouble() / runs.size
            when {
                avgDeaths == 0.0 -> insights.add("Zero deaths on average. Clean runner.")
                avgDeaths < 1 -> insights.add(
                    "Less than 1 death per run on average. Very controlled play."
                )
                avgDeaths < 3 -> insights.add(
                    "%.1f deaths per run on average. Normal for active exploration.".format(avgDeaths)
                )
                else -> insights.add(
                    "%.1f deaths per run. High risk — consider safer routing.".format(avgDeaths)
                )
            }
        }

        // Fastest and slowest split by the average time of the stage's own segment
        if (splits.size >= 2) {
            val segments = segmentAverages(runs)
            // Every split listed has at least one run with that timestamp, and segmentAverages
            // emits a segment for each such run, so getValue finds each name. If all averages tie,
            // minBy and maxBy both return the first split and the check below adds nothing.
            val fastest = splits.minBy { segments.getValue(it.splitName) }
            val slowest = splits.maxBy { segments.getValue(it.splitName) }
            if (fastest.splitName != slowest.splitName) {
                insights.add(
                    "Strongest split: ${fastest.splitName.replaceFirstChar { it.uppercase() }} " +
                            "(avg ${formatTime(segments.getValue(fastest.splitName))}). Keep this pace."
                )
                insights.add(
                    "Weakest split: ${slowest.splitName.replaceFirstChar { it.uppercase() }} " +
                            "(avg ${formatTime(segments.getValue(slowest.splitName))}). Most room to improve here."
                )
            }
        }

        // Inconsistency flag
        for (split in splits) {
            // This is the spread between worst and best cumulative time, not a statistical
            // variance; 120_000 ms is two minutes.
            val variance = split.worstMs - split.bestMs
            if (variance > 120_000) {
                insights.add(
                    "${split.splitName.replaceFirstChar { it.uppercase() }} has " +
                            "${formatTime(variance)} variance between best and worst. " +
                            "Highly inconsistent — RNG or execution."
                )
            }
        }

        // Data quality
        if (runs.size < 5) {
            // Exactly one of three size bands is reported: under 5, 100 or more, or in between.
            insights.add("Only ${runs.size} runs recorded. Stats will improve with more data.")
        } else if (runs.size >= 100) {
            insights.add("${runs.size} runs logged. You have a solid dataset for meaningful analysis.")
        } else {
            insights.add("${runs.size} runs logged so far.")
        }

        return insights
    }

    /**
     * Each extractor yields a time since runStart or null; the kill stage counts only completed
     * runs with an end timestamp.
     */
    private fun computeSplits(runs: List<RunData>): List<SplitStats> {
        val extractors = listOf(
            "nether" to { r: RunData -> r.netherEnter?.let { it - r.runStart } },
            "bastion" to { r: RunData -> r.bastionEnter?.let { it - r.runStart } },
            "fortress" to { r: RunData -> r.fortressEnter?.let { it - r.runStart } },
            "stronghold" to { r: RunData -> r.strongholdEnter?.let { it - r.runStart } },
            "end_enter" to { r: RunData -> r.endEnter?.let { it - r.runStart } },
            "end_kill" to { r: RunData ->
                if (r.completed) r.runEnd?.let { it - r.runStart } else null
            }
        )

        // Stages no run reached are dropped, so the result keeps the listed order with gaps; avgMs
        // is truncated by toLong.
        return extractors.mapNotNull { (name, extractor) ->
            val times = runs.mapNotNull { extractor(it) }
            if (times.isEmpty()) return@mapNotNull null
            SplitStats(
                splitName = name,
                bestMs = times.min(),
                avgMs = times.average().toLong(),
                worstMs = times.max(),
                sampleCount = times.size
            )
        }
    }

    /**
     * Average time of each stage's own segment, from the split reached just before it in the same
     * run (or the run's start). Split times are cumulative, so comparing those would always favour
     * the earliest stage.
     */
    fun segmentAverages(runs: List<RunData>): Map<String, Long> = runs.flatMap { r ->
        val reached = listOf(
            "nether" to r.netherEnter, "bastion" to r.bastionEnter, "fortress" to r.fortressEnter,
            "stronghold" to r.strongholdEnter, "end_enter" to r.endEnter,
            "end_kill" to if (r.completed) r.runEnd else null
        ).mapNotNull { (name, at) -> at?.let { name to it } }.sortedBy { it.second }
        // Because reached stages are sorted by timestamp, each one is measured from whichever
        // stage actually came just before it. With nether at start+300000 and fortress at
        // start+500000 and no bastion, nether gets 300000 and fortress 200000.
        reached.mapIndexed { i, (name, at) -> name to at - (reached.getOrNull(i - 1)?.second ?: r.runStart) }
    }.groupBy({ it.first }, { it.second }).mapValues { it.value.average().toLong() }

    /**
     * Minutes are not wrapped into hours, so 3725500 ms formats as 62:05.500.
     */
    fun formatTime(ms: Long): String {
        val minutes = ms / 60000
        val seconds = (ms % 60000) / 1000
        val millis = ms % 1000
        return "%02d:%02d.%03d".format(minutes, seconds, millis)
    }
}
