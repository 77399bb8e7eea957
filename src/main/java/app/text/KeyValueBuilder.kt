/*
 * Accumulates newline-terminated key=value lines and returns them as a single string.
 */
package app.text

class KeyValueBuilder {
    
    @JvmField
    val builder = StringBuilder()
    
    fun append(key: String, value: Any) {
        // Example: append("a", 1) adds "a=1\n".
        builder.append("$key=$value").append("\n")
    }
    
    override fun toString(): String {
        return builder.toString()
    }

}
