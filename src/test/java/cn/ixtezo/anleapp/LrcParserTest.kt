/*
 * Checks LrcParser on one text that holds a title tag, a line with two time tags, out-of-order
 * times and a line without a time; a single fractional digit counts as tenths, so 08.5 becomes
 * 8500 ms.
 */
package cn.ixtezo.anleapp

import cn.ixtezo.anleapp.data.model.LrcLine
import cn.ixtezo.anleapp.data.model.LrcParser
import org.junit.Assert.assertEquals
import org.junit.Test

class LrcParserTest {
    @Test
    fun parsesTagsAndFindsTheLineForAPosition() {
        val lines = LrcParser.parse("[ti:星河]\n[00:04.00][00:08.5]副歌\n[00:00.00]第一句\n[01:02.345]尾声\n没有时间的行")
        assertEquals(
            listOf(LrcLine(0, "第一句"), LrcLine(4000, "副歌"), LrcLine(8500, "副歌"), LrcLine(62345, "尾声")),
            lines
        )
        // The expected indexes follow the last line whose time is at most the position. 3999 comes
        // before 4000 and gives -1; 60000 falls between 8500 and 62345 and gives 2.
        assertEquals(-1, LrcParser.getCurrentLineIndex(lines.drop(1), 3999))
        assertEquals(1, LrcParser.getCurrentLineIndex(lines, 4000))
        assertEquals(2, LrcParser.getCurrentLineIndex(lines, 60000))
        assertEquals(3, LrcParser.getCurrentLineIndex(lines, 999999))
    }
}
