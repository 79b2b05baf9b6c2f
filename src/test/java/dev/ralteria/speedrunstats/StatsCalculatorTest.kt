/*
 * Feeds hand-built runs straight into StatsCalculator.compute and checks counts, per-split
 * figures, insight texts and formatTime, with no game running. Every run starts at 0, so a split's
 * value is also its time into the run.
 */
package dev.ralteria.speedrunstats

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StatsCalculatorTest {
    /**
     * With runStart 0, runEnd is the run's total time and each split is its time from the start.
     */
    private fun done(time: Long, deaths: Int = 0, nether: Long? = null, bastion: Long? = null) =
        RunData(runStart = 0, runEnd = time, completed = true, deathCount = deaths, netherEnter = nether, bastionEnter = bastion)

    /**
     * A reset run lasting 1 ms, not completed, ending at the given place.
     */
    private fun reset(at: String?, deaths: Int = 0) = RunData(runStart = 0, runEnd = 1, resetAt = at, deathCount = deaths)

    private fun insights(runs: List<RunData>) = StatsCalculator.compute(runs).insights

    @Test
    fun `completed and reset runs partition the runs, resets without a place count as unknown`() {
        val stats = StatsCalculator.compute(listOf(done(100_000), reset(null), reset(null), reset("bastion")))
        assertEquals(listOf(4, 1, 3), listOf(stats.totalRuns, stats.completedRuns, stats.resetRuns))
        assertEquals("unknown", stats.mostCommonResetAt)
        // Two of the four runs are resets with no place: 2 / 4 = 50%, shown as Unknown.
        assertTrue("50% of your runs end at \"Unknown\". Focus practice on this stage." in stats.insights)
        // A reset at "none" gets no reset-place insight.
        assertTrue(insights(listOf(reset("none"))).none { "end at" in it })
    }

    @Test
    fun `splits with no sample are left out, the rest keep their order and figures`() {
        // Nether has 10 000 and 30 000, bastion only 50 000, and end_kill comes from the totals.
        // Fortress, stronghold and end_enter have no sample and are dropped, and the reset run
        // adds nothing.
        val splits = StatsCalculator.compute(listOf(done(300_000, nether = 10_000), done(200_000, nether = 30_000, bastion = 50_000), reset(null)))
            .splits
        assertEquals(listOf("nether", "bastion", "end_kill"), splits.map { it.splitName })
        val nether = splits[0]
        assertEquals(listOf(10_000L, 20_000L, 30_000L, 2L), listOf(nether.bestMs, nether.avgMs, nether.worstMs, nether.sampleCount.toLong()))
    }

    @Test
    fun `each completion rate band has its insight`() {
        assertTrue(insights(listOf(reset(null))).first().startsWith("You haven't completed a run yet."))
        // 1 completed run of 11 is 9.09%, shown as 9% and in the band below 15%. Below, 1 of 5 is
        // 20% and 1 of 1 is 100%.
        assertEquals("Completion rate is 9%. Most runners are below 15% — you're on track.",
            insights(listOf(done(1)) + List(10) { reset(null) }).first())
        assertTrue(insights(listOf(done(1)) + List(4) { reset(null) }).first().endsWith("Solid consistency for active grinding."))
        assertTrue(insights(listOf(done(1))).first().endsWith("Excellent — you finish what you start."))
    }

    @Test
    fun `the PB gap, split, variance and data-quality insights`() {
        // Totals of 600 000 and 400 000 give a PB of 400 000 against an average of 500 000, a gap
        // of 01:40.000.
        val runs = listOf(done(600_000, nether = 10_000, bastion = 100_000), done(400_000, nether = 190_000, bastion = 110_000))
        val found = insights(runs)
        assertTrue("Your PB is 01:40.000 faster than your average. Consistency gap to close." in found)
        // Each stage is judged by its own segment, from the split reached before it in that run.
        assertTrue("Strongest split: Nether (avg 00:45.000). Keep this pace." in found)
        assertTrue("Weakest split: End_kill (avg 05:55.000). Most room to improve here." in found)
        val laterStageFaster = insights(listOf(done(400_000, nether = 300_000, bastion = 310_000)))
        // With one run, nether's segment is 300 000 from the start, bastion's 10 000 after it and
        // end_kill's 90 000 after that.
        assertTrue("Strongest split: Bastion (avg 00:10.000). Keep this pace." in laterStageFaster)
        assertTrue("Weakest split: Nether (avg 05:00.000). Most room to improve here." in laterStageFaster)
        // Variance uses the raw split times, not the segments: nether 190 000 − 10 000 = 03:00.000
        // and end_kill 600 000 − 400 000 = 03:20.000. Bastion's 10 000 gap raises no insight.
        assertTrue("Nether has 03:00.000 variance between best and worst. Highly inconsistent — RNG or execution." in found)
        assertTrue("End_kill has 03:20.000 variance between best and worst. Highly inconsistent — RNG or execution." in found)
        assertTrue(found.none { it.startsWith("Bastion has") })
        assertEquals("Only 2 runs recorded. Stats will improve with more data.", found.last())

        // The last insight words the run count by band: 2, 5 and 100 runs each get their own text,
        // and no runs give no insights at all.
        assertEquals("5 runs logged so far.", insights(List(5) { reset(null) }).last())
        assertEquals("100 runs logged. You have a solid dataset for meaningful analysis.", insights(List(100) { reset(null) }).last())
        assertEquals(emptyList<String>(), insights(emptyList()))
    }

    @Test
    fun `each deaths band has its insight from three runs on`() {
        // The deaths insight is the third one here. Averages of 0, 1/3, 2.0 and 3.0 land in four
        // bands, and two runs give no deaths insight.
        fun deathsLine(vararg deaths: Int) = insights(deaths.map { reset("x", it) }).getOrNull(2)
        assertEquals("Zero deaths on average. Clean runner.", deathsLine(0, 0, 0))
        assertEquals("Less than 1 death per run on average. Very controlled play.", deathsLine(1, 0, 0))
        assertEquals("%.1f deaths per run on average. Normal for active exploration.".format(2.0), deathsLine(2, 2, 2))
        assertEquals("%.1f deaths per run. High risk — consider safer routing.".format(3.0), deathsLine(3, 3, 3))
        assertTrue(insights(listOf(reset("x", 5), reset("x", 5))).none { "death" in it })
    }

    @Test
    fun `formatTime keeps minutes past an hour`() {
        // 3 725 042 ms is 62 minutes and 5.042 seconds, and the minutes are not folded into hours.
        assertEquals("62:05.042", StatsCalculator.formatTime(3_725_042))
        assertEquals("00:00.000", StatsCalculator.formatTime(0))
    }
}
