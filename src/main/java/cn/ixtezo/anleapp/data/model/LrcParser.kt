/*
 * Turns LRC lyric text into time-sorted lines and finds the line for a playback position;
 * getCurrentLineIndex expects that sorted list.
 */
package cn.ixtezo.anleapp.data.model

/**
 * 一行歌词：time 为毫秒
 */
data class LrcLine(
    val time: Long,
    val text: String
)

/**
 * LRC 歌词解析
 */
object LrcParser {

    // [mm:ss] [mm:ss.x] [mm:ss.xx] [mm:ss.xxx]
    private val timeTag = Regex("""\[(\d{1,3}):(\d{1,2})(?:[.:](\d{1,3}))?]""")

    /**
     * 一行可带多个时间标签，每个标签各得一行；[ti:]、[ar:] 等标签行被忽略。结果按时间排序。
     */
    fun parse(lyric: String): List<LrcLine> {
        val lines = mutableListOf<LrcLine>()
        lyric.lineSequence().forEach { raw ->
            var rest = raw.trim()
            val times = mutableListOf<Long>()
            while (true) {
                // Tags are read only from the start of the remaining text. So "[01:02.5][01:10]Hi"
                // yields 62500 and 70000 ms with text "Hi", while "[ti:x]" matches nothing and is
                // dropped.
                val match = timeTag.matchAt(rest, 0) ?: break
                val (min, sec, frac) = match.destructured
                // Fraction digits scale by their length: ".5", ".50" and ".500" each give 500 ms.
                val millis = when (frac.length) {
                    0 -> 0L
                    1 -> frac.toLong() * 100
                    2 -> frac.toLong() * 10
                    else -> frac.toLong()
                }
                times.add(min.toLong() * 60_000 + sec.toLong() * 1000 + millis)
                rest = rest.substring(match.range.last + 1)
            }
            val text = rest.trim()
            times.forEach { lines.add(LrcLine(it, text)) }
        }
        return lines.sortedBy { it.time }
    }

    /**
     * 当前播放位置所在行：时间不晚于 position 的最后一行；还没到第一行时为 -1
     */
    fun getCurrentLineIndex(lines: List<LrcLine>, position: Long): Int {
        return lines.indexOfLast { it.time <= position }
    }
}
