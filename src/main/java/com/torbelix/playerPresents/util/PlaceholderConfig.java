/*
 * Maps placeholder names to configured tokens and substitutes values into messages, compiling one
 * literal pattern per token at construction. Each supplied value replaces both its configured
 * token and a %name% form.
 */
package com.torbelix.playerPresents.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaceholderConfig {
    private final Map<String, String> placeholderFormats;
    private final Map<String, Pattern> placeholderPatterns;
    
    public PlaceholderConfig(Map<String, String> placeholderFormats) {
        // The copy keeps later changes to the caller's map from affecting lookups here.
        this.placeholderFormats = new HashMap<>(placeholderFormats);
        this.placeholderPatterns = new HashMap<>();
        
        for (Map.Entry<String, String> entry : placeholderFormats.entrySet()) {
            String placeholder = entry.getValue();
            // Pattern.quote makes the token match literally, so braces or dots in a token such as
            // "{player}" are not read as regex syntax.
            String escapedPlaceholder = Pattern.quote(placeholder);
            placeholderPatterns.put(entry.getKey(), Pattern.compile(escapedPlaceholder));
        }
    }
    
    public String getPlaceholder(String name) {
        // Names with no configured token fall back to braces; getPlaceholder("player") with no
        // entry returns "{player}".
        return placeholderFormats.getOrDefault(name, "{" + name + "}");
    }
    
    public String replacePlaceholders(String message, Map<String, String> values) {
        if (message == null) {
            return null;
        }
        
        String result = message;
        
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();
            
            if (value == null) {
                // A null value becomes empty, so its token is removed rather than replaced with
                // "null".
                value = "";
            }
            
            String placeholder = placeholderFormats.get(name);
            if (placeholder != null) {
                Pattern pattern = placeholderPatterns.get(name);
                // quoteReplacement keeps "$" and "\" in the value literal, so a value of "$5" is
                // inserted as "$5" rather than read as a group reference.
                result = pattern.matcher(result).replaceAll(Matcher.quoteReplacement(value));
            }
            
            String directPlaceholder = "%" + name + "%";
            // The %name% form is replaced for every value, including names that have no configured
            // token.
            result = result.replace(directPlaceholder, value);
        }
        
        return result;
    }
    
    public Map<String, String> getPlaceholderFormats() {
        // Returns a copy, so callers cannot change the formats this instance uses.
        return new HashMap<>(placeholderFormats);
    }
}
