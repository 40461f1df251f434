package app.text

/** A new builder holding this text, as [StringBuilderUtil.startBuilder]. */
internal fun String.toSB(): StringBuilder = StringBuilderUtil.startBuilder(this)
