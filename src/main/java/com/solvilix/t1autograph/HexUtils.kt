/*
 * Formats bytes as lowercase hex, two digits per byte, and turns integers into decimal text after
 * capping them at the Short or Char maximum; smaller values, negatives included, stay unchanged.
 */
package com.solvilix.t1autograph

internal object HexUtils {

    private val HEX_DIGITS = "0123456789abcdef".toCharArray()

    fun clampToShortString(input: Int): String {
        val maxShort = Short.MAX_VALUE.toInt()

        val clampedValue = minOf(maxShort, input)

        return clampedValue.toString()
    }

    fun clampToCharString(input: Int): String {
        val maxChar = java.lang.Character.MAX_VALUE.toInt()

        val clampedValue = minOf(maxChar, input)

        return clampedValue.toString()
    }

    fun toHex(bytes: ByteArray): String {

        val hex = java.lang.StringBuffer()
        for (b in bytes) {
            val bi = b.toInt()
            // Named infix calls group left, so this is (bi and 0xf0) ushr 4, and the mask also
            // drops sign-extension bits, so byte -1 gives index 15.
            hex.append(HEX_DIGITS[bi and 0xf0 ushr 4])
            hex.append(HEX_DIGITS[bi and 0x0F])
        }

        return hex.toString()
    }

}
