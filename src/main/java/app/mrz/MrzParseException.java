/*
 * A checked Throwable subclass with no fields or constructors of its own.
 */
package app.mrz;

public final class MrzParseException extends Throwable {}
