/*
 * Contract that turns a list of MRZ text lines into an MrzResult under the given options.
 */
package app.mrz.parse;

import java.util.List;

import app.string.MrzResult;

public interface MrzParser {
    MrzResult parse(List<String> mrzLines, MrzParserOptions options);
}
