package app.match

/**
 * [char] goes into the text and matching goes on at [next]. A [fixed] character is the mask's own:
 * it is left out of the extracted value and the typed character is still to be placed.
 */
class MatchResult(@JvmField val next: Matcher?, @JvmField val char: Char, @JvmField val fixed: Boolean)
