// Stand-in for the client player and the world, dimension key and identifier it is found through.
package net.minecraft

class class_746(var world: class_1937, var x: Double, var y: Double, var z: Double) {
    fun method_37908(): class_1937 = world
    fun method_23317(): Double = x
    fun method_23318(): Double = y
    fun method_23321(): Double = z
}

/** A world; only its dimension key. */
class class_1937(private val key: class_5321) {
    fun method_27983(): class_5321 = key
}

/** A registry key; only the identifier it stands for. */
class class_5321(private val value: class_2960) {
    fun method_29177(): class_2960 = value
}

/** An identifier such as minecraft:the_nether. */
data class class_2960(private val namespace: String, private val path: String) {
    fun method_12832(): String = path
    override fun toString() = "$namespace:$path"
}
