// Stand-in for the game's chat text: text, its style, formatting codes and click and hover events.
package net.minecraft

interface class_2561 {
    /** The plain text with its siblings, as the chat reads without colours. */
    fun getString(): String

    companion object {
        @JvmStatic fun method_43470(text: String): class_5250 = class_5250(text)
    }
}

class class_5250(private val content: String) : class_2561 {
    var style = class_2583()
        private set
    private val siblings = mutableListOf<class_2561>()

    /**
     * Codes are appended here; in the game a colour code replaces the earlier colour.
     */
    fun method_27692(formatting: class_124): class_5250 = method_27694 { it.copy(formatting = it.formatting + formatting) }
    fun method_27695(vararg formatting: class_124): class_5250 = method_27694 { it.copy(formatting = it.formatting + formatting) }

    fun method_27694(styleUpdater: (class_2583) -> class_2583): class_5250 {
        style = styleUpdater(style)
        return this
    }

    fun method_10852(sibling: class_2561): class_5250 {
        siblings += sibling
        return this
    }

    override fun getString(): String = content + siblings.joinToString("") { it.getString() }
}

data class class_2583(
    val formatting: List<class_124> = emptyList(),
    val clickEvent: class_2558? = null,
    val hoverEvent: class_2568? = null
) {
    fun method_10958(event: class_2558?): class_2583 = copy(clickEvent = event)
    fun method_10949(event: class_2568?): class_2583 = copy(hoverEvent = event)
}

/** The formatting codes the mod uses. */
enum class class_124 {
    field_1054, // yellow
    field_1060, // green
    field_1061, // red
    field_1063, // dark gray
    field_1065, // gold
    field_1067, // bold
    field_1068, // white
    field_1075, // aqua
    field_1080  // gray
}

class class_2558(val action: class_2559, val value: String) {
    enum class class_2559 {
        field_11745, // suggest the command in the chat box
        field_11750  // run the command
    }
}

class class_2568(val action: class_5247, val value: class_2561) {
    enum class class_5247 {
        field_24342 // show text
    }
}
