/*
 * Maps the first character of a string to an uppercase index letter, or '#' for null, empty, digit
 * and other input. A CJK character is encoded as GB2312 and its two-byte value is looked up in the
 * range table. A character with no hit, or one that fails to encode, falls back to code-point
 * thresholds.
 */
package cn.ixtezo.anleapp.util

import java.nio.charset.Charset

object PinyinUtils {

    // GB2312 code ranges; the index of each range matches the initial in letterArray
    private val gb2312Ranges = listOf(
        45217 to 45252, 45253 to 45760, 45761 to 46317, 46318 to 46825,
        46826 to 47009, 47010 to 47296, 47297 to 47613, 47614 to 48118,
        48119 to 49061, 49062 to 49323, 49324 to 49895, 49896 to 50370,
        50371 to 50613, 50614 to 50621, 50622 to 50905, 50906 to 51386,
        51387 to 51445, 51446 to 52217, 52218 to 52697, 52698 to 52979,
        52980 to 53640, 53641 to 54480, 54481 to 55289
    )
    /**
     * Holds 23 letters, one per range above, so I, U and V are never returned for a Chinese
     * character.
     */
    private val letterArray = "ABCDEFGHJKLMNOPQRSTWXYZ".toCharArray()

    fun getFirstLetter(str: String?): Char {
        if (str.isNullOrEmpty()) return '#'
        val first = str.first()
        return when {
            first in 'A'..'Z' -> first
            first in 'a'..'z' -> first.uppercaseChar()
            first in '0'..'9' -> '#'
            // Only the first character counts; for example "bob" gives 'B' and "7x" gives '#'.
            first in '\u4E00'..'\u9FFF' -> getChineseFirstLetter(first)
            else -> '#'
        }
    }

    private fun getChineseFirstLetter(ch: Char): Char {
        return try {
            val bytes = ch.toString().toByteArray(Charset.forName("GB2312"))
            if (bytes.size == 2) {
                // Both bytes are read as unsigned and combined high byte first; for example 0xB0,
                // 0xA1 gives 176*256+161 = 45217, which is inside the first range, so the result
                // is 'A'.
                val area = (bytes[0].toInt() and 0xFF shl 8) or (bytes[1].toInt() and 0xFF)
                for (i in gb2312Ranges.indices) {
                    val (start, end) = gb2312Ranges[i]
                    if (area in start..end) return letterArray[i]
                }
            }
            // Reached when the encoding is not two bytes or the value falls in no range; a charset
            // lookup or encoding exception also ends in this fallback.
            getLetterByUnicode(ch)
        } catch (e: Exception) {
            getLetterByUnicode(ch)
        }
    }

    // Rough fallback by code point for characters outside the GB2312 ranges
    private fun getLetterByUnicode(ch: Char): Char {
        val code = ch.code
        return when {
            // Bounds are checked in ascending order, so the first larger bound wins; any code at
            // or above 27000 gives 'Z'.
            code < 21866 -> 'A'
            code < 21888 -> 'B'
            code < 22040 -> 'C'
            code < 22165 -> 'D'
            code < 22312 -> 'E'
            code < 22475 -> 'F'
            code < 22592 -> 'G'
            code < 22810 -> 'H'
            code < 23495 -> 'J'
            code < 23611 -> 'K'
            code < 23849 -> 'L'
            code < 24247 -> 'M'
            code < 24403 -> 'N'
            code < 24619 -> 'O'
            code < 24950 -> 'P'
            code < 25152 -> 'Q'
            code < 25506 -> 'R'
            code < 25824 -> 'S'
            code < 26032 -> 'T'
            code < 26356 -> 'W'
            code < 26691 -> 'X'
            code < 27000 -> 'Y'
            else -> 'Z'
        }
    }
}
