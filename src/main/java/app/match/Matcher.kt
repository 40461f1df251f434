package app.match

import app.mrz.token.EolToken

/** One position of an input mask; [next] is the position after it, null past the end. */
abstract class Matcher(protected val next: Matcher?) {
    /** What this position makes of [c], or null when [c] does not fit here. */
    abstract fun match(c: Char): MatchResult?
}

/** Takes one typed character that [accepts] allows. */
internal class CharToken(next: Matcher, private val accepts: (Char) -> Boolean) : Matcher(next) {
    override fun match(c: Char) = if (accepts(c)) MatchResult(next, c, false) else null
}

/** Puts [char] in the text whatever is typed, leaving the typed character for the next position. */
internal class FixedToken(next: Matcher, private val char: Char) : Matcher(next) {
    override fun match(c: Char) = MatchResult(next, char, true)
}

/**
 * Chains the mask's positions: each character in `[...]` is `0` for a digit or `A` for a letter,
 * each in `{...}` a fixed character. The chain ends in an [EolToken].
 */
internal fun parseMask(mask: String): Matcher {
    var position: Matcher = EolToken()
    var fixed = false
    for (c in mask.reversed()) when (c) {
        '}' -> fixed = true
        '{' -> fixed = false
        '[', ']' -> {}
        else -> position = if (fixed) FixedToken(position, c)
        else CharToken(position, if (c == '0') { x -> x in '0'..'9' } else { x -> x in 'A'..'Z' || x in 'a'..'z' })
    }
    return position
}
