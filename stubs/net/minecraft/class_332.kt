// Stand-in for the game's draw context and text renderer. It paints onto an image, so a frame can be
// saved and looked at, and keeps each string it drew with its place and colour.
package net.minecraft

import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage

class class_332(val image: BufferedImage) {
    data class DrawnText(val text: String, val x: Int, val y: Int, val color: Int)

    val texts = mutableListOf<DrawnText>()
    private val graphics = image.createGraphics()

    /** Fills the rectangle between the two corners; the colour is ARGB. */
    fun method_25294(x1: Int, y1: Int, x2: Int, y2: Int, color: Int) {
        graphics.color = Color(color, true)
        graphics.fillRect(minOf(x1, x2), minOf(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1))
    }

    /** Draws text with its top left at (x, y) and returns the x where it ends. */
    fun method_51433(font: class_327, text: String, x: Int, y: Int, color: Int, shadow: Boolean): Int {
        texts += DrawnText(text, x, y, color)
        graphics.font = class_327.FONT
        if (shadow) {
            // The shadow here is fixed; the game darkens the text's own colour to a quarter.
            graphics.color = Color(0x3F3F3F)
            graphics.drawString(text, x + 1, y + 1 + class_327.ASCENT)
        }
        graphics.color = Color(color, true)
        graphics.drawString(text, x, y + class_327.ASCENT)
        return x + font.method_1727(text)
    }

    fun method_25300(font: class_327, text: String, centerX: Int, y: Int, color: Int) {
        method_51433(font, text, centerX - font.method_1727(text) / 2, y, color, true)
    }
}

class class_327 {
    fun method_1727(text: String): Int = METRICS.stringWidth(text)

    companion object {
        val FONT = Font(Font.SANS_SERIF, Font.PLAIN, 9)
        private val METRICS = BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(FONT)
        val ASCENT = METRICS.ascent - 1
    }
}
