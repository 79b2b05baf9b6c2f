/*
 * Writes the stored runs to timestamped CSV or HTML report files in an exports folder under the
 * loader's config directory, and returns each file's absolute path. Both exports load every run
 * through RunStorage.loadAll(). The HTML export also passes the runs through
 * StatsCalculator.compute(). buildHtml then joins the cards, the tables and two inline SVG charts
 * from buildRunTimesSvg and buildSplitBarSvg into a single page. All times are formatted by
 * StatsCalculator.formatTime. Milestones are shown as elapsed time since runStart, not as
 * wall-clock instants.
 */
package dev.ralteria.speedrunstats

import net.fabricmc.loader.api.FabricLoader
import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * A singleton, so the formatters and the lazily created directory are shared by both exports.
 */
object ExportManager {

    /**
     * Resolved on first access, so nothing touches the file system until an export runs. mkdirs()
     * creates the config/speedrunstats/exports chain if needed, and its boolean result is ignored.
     * An existing folder is simply reused.
     */
    private val exportDir: File by lazy {
        val dir = FabricLoader.getInstance().configDir.resolve("speedrunstats").resolve("exports").toFile()
        dir.mkdirs()
        dir
    }

    /**
     * Used for human-readable dates inside the reports. Dates are rendered in the machine's
     * default time zone, not UTC.
     */
    private val DATE_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        .withZone(ZoneId.systemDefault())
    /**
     * Used only for file names, so it has no colons or spaces. The precision is one second. Two
     * exports of the same kind within one second get the same name, and writeText replaces the
     * earlier file.
     */
    private val FILE_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss")
        .withZone(ZoneId.systemDefault())

    /**
     * Produces one header line plus one line per stored run. With no runs, the file holds only the
     * header.
     */
    fun exportCsv(): String {
        val runs = RunStorage.loadAll()
        val filename = "speedrunstats_${FILE_FMT.format(Instant.now())}.csv"
        val file = exportDir.resolve(filename)

        val sb = StringBuilder()
        // The 11 header names must stay in the same order as the 11 entries of cols below, or the
        // columns shift.
        sb.append("date,seed,completed,total_time,nether,bastion,fortress,stronghold,end_enter,deaths,reset_at").appendLine()

        // Rows are ordered oldest first. Each milestone column is its timestamp minus runStart. A
        // missing milestone, end or reset point becomes an empty field, so the column count stays
        // fixed.
        runs.sortedBy { it.runStart }.forEach { run ->
            val cols = listOf(
                DATE_FMT.format(Instant.ofEpochMilli(run.runStart)),
                run.seed,
                run.completed,
                run.runEnd?.let { StatsCalculator.formatTime(it - run.runStart) } ?: "",
                run.netherEnter?.let { StatsCalculator.formatTime(it - run.runStart) } ?: "",
                run.bastionEnter?.let { StatsCalculator.formatTime(it - run.runStart) } ?: "",
                run.fortressEnter?.let { StatsCalculator.formatTime(it - run.runStart) } ?: "",
                run.strongholdEnter?.let { StatsCalculator.formatTime(it - run.runStart) } ?: "",
                run.endEnter?.let { StatsCalculator.formatTime(it - run.runStart) } ?: "",
                run.deathCount,
                run.resetAt ?: ""
            )
            // Fields are joined with bare commas and written without quoting.
            sb.append(cols.joinToString(",")).appendLine()
        }

        // Writes the whole text at once, replacing any file with the same name. The path is logged
        // and also returned to the caller.
        file.writeText(sb.toString())
        SpeedrunStatsClient.LOGGER.info("CSV exported: ${file.absolutePath}")
        return file.absolutePath
    }

    /**
     * Same naming and return contract as exportCsv, but with an .html extension and a
     * self-contained page.
     */
    fun exportHtml(): String {
        val runs = RunStorage.loadAll()
        // Aggregates are computed once here and reused by the cards, the charts, the insights and
        // the split table.
        val stats = StatsCalculator.compute(runs)
        val filename = "speedrunstats_${FILE_FMT.format(Instant.now())}.html"
        val file = exportDir.resolve(filename)

        file.writeText(buildHtml(runs, stats))
        SpeedrunStatsClient.LOGGER.info("HTML exported: ${file.absolutePath}")
        return file.absolutePath
    }

    /**
     * Builds each fragment as a string first, then substitutes them all into one raw-string page
     * template.
     */
    private fun buildHtml(runs: List<RunData>, stats: StatsCalculator.RunStats): String {
        val generated = DATE_FMT.format(Instant.now())
        // Integer percentage, truncated. For example, 7 completed of 9 total gives 700 / 9 = 77.
        // The guard returns 0 for an empty history instead of dividing by zero.
        val rate = if (stats.totalRuns > 0) (stats.completedRuns * 100 / stats.totalRuns) else 0

        // Only completed runs with an end time go to the line chart, oldest first. This is why
        // buildRunTimesSvg can rely on every run having a runEnd.
        val completedRuns = runs.sortedBy { it.runStart }.filter { it.completed && it.runEnd != null }

        // SVG line chart for run times
        val runTimesChart = buildRunTimesSvg(completedRuns)

        // SVG split average chart
        val splitChart = buildSplitBarSvg(stats.splits)

        // Insights HTML
        val insightsHtml = stats.insights.joinToString("\n") {
            """<div class="insight">💡 $it</div>"""
        }

        // Split table
        val splitRows = stats.splits.joinToString("\n") {
            """<tr>
              <td>${it.splitName.replaceFirstChar { c -> c.uppercase() }}</td>
              <td class="green">${StatsCalculator.formatTime(it.bestMs)}</td>
              <td>${StatsCalculator.formatTime(it.avgMs)}</td>
              <td class="red">${StatsCalculator.formatTime(it.worstMs)}</td>
              <td>${it.sampleCount}</td>
            </tr>"""
        }

        // Run history table
        val historyRows = runs.sortedBy { it.runStart }.reversed().joinToString("\n") { run ->
            val time = run.runEnd?.let { StatsCalculator.formatTime(it - run.runStart) } ?: "—"
            // Single quotes on the class attribute keep this HTML valid inside the double-quoted
            // row template.
            val status = if (run.completed) "<span class='green'>✓ Done</span>" else "<span class='red'>✗ Reset</span>"
            val date = DATE_FMT.format(Instant.ofEpochMilli(run.runStart))
            // The history table runs newest first and shows each milestone as elapsed time since
            // runStart. An em dash stands in wherever a value is missing.
            val nether = run.netherEnter?.let { StatsCalculator.formatTime(it - run.runStart) } ?: "—"
            val bastion = run.bastionEnter?.let { StatsCalculator.formatTime(it - run.runStart) } ?: "—"
            val fortress = run.fortressEnter?.let { StatsCalculator.formatTime(it - run.runStart) } ?: "—"
            val stronghold = run.strongholdEnter?.let { StatsCalculator.formatTime(it - run.runStart) } ?: "—"
            val end = run.endEnter?.let { StatsCalculator.formatTime(it - run.runStart) } ?: "—"
            val deaths = run.deathCount
            val resetAt = run.resetAt ?: "—"
            """<tr>
              <td>$date</td>
              <td class="seed" title="Click to copy" onclick="navigator.clipboard.writeText('${run.seed}')" style="cursor:pointer">${run.seed}</td>
              <td>$time</td>
              <td>$nether</td>
              <td>$bastion</td>
              <td>$fortress</td>
              <td>$stronghold</td>
              <td>$end</td>
              <td>$deaths</td>
              <td>$status</td>
              <td>$resetAt</td>
            </tr>"""
        }

        // Best and average are nullable in the stats, and a dash is shown when there is nothing to
        // report.
        val bestTime = stats.bestTimeMs?.let { StatsCalculator.formatTime(it) } ?: "—"
        val avgTime = stats.avgTimeMs?.let { StatsCalculator.formatTime(it) } ?: "—"
        // Always two decimals. For example, 3 deaths over 2 runs shows as 1.50.
        val avgDeaths = "%.2f".format(stats.avgDeathsPerRun)
        val mostCommonResetAt = stats.mostCommonResetAt?.replaceFirstChar { it.uppercase() } ?: "—"

        // The eight cards sit in a four-column grid, so they form two rows. Each seed cell has two
        // click handlers. The inline onclick copies the seed to the clipboard, and the script at
        // the end binds a listener to every .seed element that shows the toast for two seconds.
        // CSS class names used in the row fragments (green, red, seed, insight) must match the
        // stylesheet here.
        return """<!DOCTYPE html>
<html lang="en">
<head>
<meta charset="UTF-8">
<meta name="viewport" content="width=device-width,initial-scale=1">
<title>SpeedrunStats Report</title>
<style>
  :root {
    --bg:      #0d0d0d;
    --surface: #141414;
    --surface2:#1a1a1a;
    --border:  #2a2a2a;
    --accent:  #e8820c;
    --accent2: #f0a030;
    --text:    #e8e8e8;
    --muted:   #888888;
    --green:   #33cc55;
    --red:     #cc3333;
    --cyan:    #33aaee;
  }
  * { box-sizing: border-box; margin: 0; padding: 0; }
  body { background: var(--bg); color: var(--text); font-family: 'Segoe UI', 'Helvetica Neue', sans-serif; font-size: 14px; line-height: 1.5; }
  .container { max-width: 1100px; margin: 0 auto; padding: 32px 20px; }

  /* Header */
  .header { display: flex; align-items: baseline; gap: 16px; margin-bottom: 28px; border-bottom: 2px solid var(--accent); padding-bottom: 16px; }
  .header h1 { font-size: 1.8rem; color: var(--accent); letter-spacing: 1px; }
  .header .meta { color: var(--muted); font-size: 0.85rem; }

  /* Cards */
  .cards { display: grid; grid-template-columns: repeat(4, 1fr); gap: 12px; margin-bottom: 32px; }
  .card { background: var(--surface); border: 1px solid var(--border); border-left: 3px solid var(--accent); border-radius: 4px; padding: 14px 16px; }
  .card .label { color: var(--muted); font-size: 0.75rem; text-transform: uppercase; letter-spacing: 0.5px; margin-bottom: 6px; }
  .card .value { font-size: 1.4rem; font-weight: 700; }
  .card .value.green { color: var(--green); }
  .card .value.red   { color: var(--red); }
  .card .value.accent{ color: var(--accent2); }

  /* Progress bar */
  .bar-section { margin-bottom: 32px; }
  .bar-label { color: var(--muted); font-size: 0.8rem; text-transform: uppercase; letter-spacing: 0.5px; margin-bottom: 8px; display: flex; justify-content: space-between; }
  .bar-track { background: var(--surface2); border-radius: 3px; height: 10px; overflow: hidden; }
  .bar-fill  { background: linear-gradient(90deg, var(--accent), var(--accent2)); height: 100%; border-radius: 3px; transition: width 0.5s; }

  /* Section headings */
  h2 { font-size: 1rem; text-transform: uppercase; letter-spacing: 1px; color: var(--accent); margin: 32px 0 12px; border-bottom: 1px solid var(--border); padding-bottom: 8px; }

  /* Charts */
  .charts { display: grid; grid-template-columns: 1fr 1fr; gap: 20px; margin-bottom: 32px; }
  .chart-box { background: var(--surface); border: 1px solid var(--border); border-radius: 4px; padding: 16px; }
  .chart-title { color: var(--muted); font-size: 0.78rem; text-transform: uppercase; letter-spacing: 0.5px; margin-bottom: 12px; }

  /* Insights */
  .insights { display: flex; flex-direction: column; gap: 8px; margin-bottom: 32px; }
  .insight { background: var(--surface); border: 1px solid var(--border); border-left: 3px solid var(--accent); border-radius: 4px; padding: 10px 14px; font-size: 0.88rem; color: var(--text); }

  /* Tables */
  table { width: 100%; border-collapse: collapse; font-size: 0.83rem; margin-bottom: 32px; }
  thead tr { background: var(--surface2); }
  th { padding: 9px 10px; text-align: left; color: var(--accent); font-weight: 600; text-transform: uppercase; font-size: 0.75rem; letter-spacing: 0.5px; border-bottom: 2px solid var(--border); }
  td { padding: 7px 10px; border-bottom: 1px solid var(--border); color: var(--text); }
  tr:hover td { background: var(--surface2); }
  .green { color: var(--green); }
  .red   { color: var(--red); }
  .seed  { color: var(--cyan); font-family: monospace; font-size: 0.8rem; }
  .seed:hover { text-decoration: underline; color: var(--accent2); }

  /* Toast */
  #toast { position: fixed; bottom: 24px; right: 24px; background: var(--surface2); border: 1px solid var(--accent); color: var(--accent2); padding: 10px 18px; border-radius: 4px; font-size: 0.85rem; display: none; z-index: 100; }

  /* Footer */
  .footer { margin-top: 40px; padding-top: 16px; border-top: 1px solid var(--border); color: var(--muted); font-size: 0.75rem; display: flex; justify-content: space-between; }
</style>
</head>
<body>
<div class="container">

  <div class="header">
    <h1>⚡ SpeedrunStats</h1>
    <span class="meta">Generated: $generated</span>
  </div>

  <div class="cards">
    <div class="card"><div class="label">Total Runs</div><div class="value">${stats.totalRuns}</div></div>
    <div class="card"><div class="label">Completed</div><div class="value green">${stats.completedRuns}</div></div>
    <div class="card"><div class="label">Personal Best</div><div class="value accent">$bestTime</div></div>
    <div class="card"><div class="label">Average Time</div><div class="value">$avgTime</div></div>
    <div class="card"><div class="label">Resets</div><div class="value red">${stats.resetRuns}</div></div>
    <div class="card"><div class="label">Total Deaths</div><div class="value red">${stats.totalDeaths}</div></div>
    <div class="card"><div class="label">Avg Deaths / Run</div><div class="value">$avgDeaths</div></div>
    <div class="card"><div class="label">Most Reset At</div><div class="value">$mostCommonResetAt</div></div>
  </div>

  <div class="bar-section">
    <div class="bar-label"><span>Completion Rate</span><span>$rate%</span></div>
    <div class="bar-track"><div class="bar-fill" style="width:$rate%"></div></div>
  </div>

  <div class="charts">
    <div class="chart-box">
      <div class="chart-title">Run Times — Completed Runs</div>
      $runTimesChart
    </div>
    <div class="chart-box">
      <div class="chart-title">Split Averages</div>
      $splitChart
    </div>
  </div>

  <h2>Analysis</h2>
  <div class="insights">$insightsHtml</div>

  <h2>Split Analysis</h2>
  <table>
    <thead><tr><th>Split</th><th>Best</th><th>Average</th><th>Worst</th><th>Sample</th></tr></thead>
    <tbody>$splitRows</tbody>
  </table>

  <h2>Run History</h2>
  <p style="color:var(--muted);font-size:0.78rem;margin-bottom:10px">💡 Click any seed to copy it to clipboard.</p>
  <table>
    <thead><tr><th>Date</th><th>Seed</th><th>Time</th><th>Nether</th><th>Bastion</th><th>Fortress</th><th>Stronghold</th><th>End</th><th>Deaths</th><th>Status</th><th>Reset At</th></tr></thead>
    <tbody>$historyRows</tbody>
  </table>

  <div class="footer">
    <span>SpeedrunStats — github.com/example-user/speedrunstats</span>
    <span>Apache-2.0 · Copyright 2026 Example Author</span>
  </div>
</div>

<div id="toast">Copied!</div>
<script>
  document.querySelectorAll('.seed').forEach(el => {
    el.addEventListener('click', () => {
      const toast = document.getElementById('toast');
      toast.textContent = 'Seed ' + el.textContent + ' copied!';
      toast.style.display = 'block';
      setTimeout(() => toast.style.display = 'none', 2000);
    });
  });
</script>
</body>
</html>"""
    }

    /**
     * Draws completed run times in chronological order as a polyline with dots. The Y axis runs
     * from the fastest time at the bottom to the slowest at the top.
     */
    private fun buildRunTimesSvg(runs: List<RunData>): String {
        // Fewer than two points cannot form a line. This early return also keeps min() and max()
        // below from running on an empty list.
        if (runs.size < 2) return "<p style='color:#666;font-size:0.8rem;text-align:center;padding:40px 0'>Not enough completed runs to chart.</p>"
        // Fixed viewBox of 420×120, with padding on the left for the axis labels and on the bottom
        // for spacing. The plot area works out to 364 wide by 88 tall.
        val W = 420; val H = 120; val PL = 48; val PR = 8; val PT = 8; val PB = 24
        val cW = W - PL - PR; val cH = H - PT - PB
        // Every run passed in has a runEnd, so times has the same length as runs.
        val times = runs.mapNotNull { r -> r.runEnd?.let { (it - r.runStart).toDouble() } }
        val minT = times.min(); val maxT = times.max()
        // When all times are equal, the range is forced to 1.0. That avoids dividing by zero and
        // puts every point on the bottom edge.
        val range = if (maxT > minT) maxT - minT else 1.0
        val pts = times.mapIndexed { i, t ->
            val x = PL + i.toDouble() / (times.size - 1).coerceAtLeast(1) * cW
            // Inverted because SVG y grows downward. The fastest time maps to 8 + 88 = 96 (the
            // bottom), and the slowest maps to 8 (the top).
            val y = PT + (1 - (t - minT) / range) * cH
            "%.1f,%.1f".format(x, y)
        }.joinToString(" ")

        // Drops the last four characters of the formatted time to shorten the axis labels.
        val yTop = StatsCalculator.formatTime(maxT.toLong()).dropLast(4)
        val yBot = StatsCalculator.formatTime(minT.toLong()).dropLast(4)

        // Repeats the coordinate formula from pts, so each dot lands exactly on a polyline vertex.
        // Both must change together.
        val dotCircles = times.mapIndexed { i, t ->
            val x = PL + i.toDouble() / (times.size - 1).coerceAtLeast(1) * cW
            val y = PT + (1 - (t - minT) / range) * cH
            """<circle cx='${"%.1f".format(x)}' cy='${"%.1f".format(y)}' r='3' fill='#e8820c'/>"""
        }.joinToString("\n  ")

        // Draws the two axis lines, the top and bottom labels right-aligned just left of the axis,
        // then the line and the dots.
        return """<svg viewBox="0 0 $W $H" xmlns="http://www.w3.org/2000/svg" style="width:100%;height:auto">
  <line x1="$PL" y1="$PT" x2="$PL" y2="${PT+cH}" stroke="#2a2a2a" stroke-width="1"/>
  <line x1="$PL" y1="${PT+cH}" x2="${PL+cW}" y2="${PT+cH}" stroke="#2a2a2a" stroke-width="1"/>
  <text x="${PL-4}" y="${PT+8}" fill="#666" font-size="9" text-anchor="end">$yTop</text>
  <text x="${PL-4}" y="${PT+cH}" fill="#666" font-size="9" text-anchor="end">$yBot</text>
  <polyline points="$pts" fill="none" stroke="#e8820c" stroke-width="2" stroke-linejoin="round"/>
  $dotCircles
</svg>"""
    }

    /**
     * Draws one horizontal bar per split, scaled to the largest average, in the same order as
     * stats.splits.
     */
    private fun buildSplitBarSvg(splits: List<StatsCalculator.SplitStats>): String {
        if (splits.isEmpty()) return "<p style='color:#666;font-size:0.8rem;text-align:center;padding:40px 0'>No split data available.</p>"
        // Reserves 80 units for names on the left and 60 on the right for the time text. This
        // leaves 420 − 80 − 60 = 280 for the longest bar.
        val W = 420; val barH = 22; val barPad = 4; val labelW = 80; val maxW = W - labelW - 60
        // The height grows with the split count. For example, 5 splits give 5 × 22 + 16 = 126.
        val H = splits.size * barH + 16
        // The floor of 1.0 prevents a division by zero when every average is 0. In that case all
        // bars get width 0.
        val maxVal = splits.maxOf { it.avgMs }.toDouble().coerceAtLeast(1.0)
        val bars = splits.mapIndexed { i, s ->
            val y = 8 + i * barH
            // Proportional width, truncated. The largest average gets 280, and one half as long
            // gets 140.
            val bw = (s.avgMs / maxVal * maxW).toInt()
            val label = s.splitName.replaceFirstChar { it.uppercase() }
            // Shortened the same way as the line-chart axis labels. The text is placed five units
            // past the end of its bar.
            val time = StatsCalculator.formatTime(s.avgMs).dropLast(4)
            """  <text x="${labelW-4}" y="${y+13}" fill="#888" font-size="9" text-anchor="end">$label</text>
  <rect x="$labelW" y="${y+barPad}" width="$bw" height="13" fill="#e8820c" rx="2"/>
  <text x="${labelW+bw+5}" y="${y+13}" fill="#e8e8e8" font-size="9">$time</text>"""
        }.joinToString("\n")
        // The viewBox height matches H, so every bar row fits. The width:100% style lets the chart
        // scale to its box.
        return """<svg viewBox="0 0 $W $H" xmlns="http://www.w3.org/2000/svg" style="width:100%;height:auto">
$bars
</svg>"""
    }
}
