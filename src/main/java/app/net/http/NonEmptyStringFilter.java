/*
 * Passes non-empty strings through unchanged and turns null or empty input into null.
 */
package app.net.http;

import parse.ResultFilter;

public class NonEmptyStringFilter extends ResultFilter<String, String> {

    @Override
    public String filter(String content) {
        return content != null && content.length() >= 1 ? content : null;
    }
}
