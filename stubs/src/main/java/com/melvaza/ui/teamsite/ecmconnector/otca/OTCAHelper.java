// Stand-in for the platform type com.melvaza.ui.teamsite.ecmconnector.otca.OTCAHelper: text analysis done locally on the text it is given, with no network.
package com.melvaza.ui.teamsite.ecmconnector.otca;

import com.melvaza.ui.teamsite.ecmconnector.otca.client.OTCAException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class OTCAHelper {

    private static final String NO_LANGUAGE = "Error(10004): Failed to detect language";
    private static final int DEFAULT_KEYWORDS = 10;
    private static final int MIN_WORD_LENGTH = 4;

    private OTCAHelper() {
    }

    /** The keywords found in a text. */
    public static class KeywordsAndSummary {

        private final List<String> keywords;

        public KeywordsAndSummary(List<String> keywords) {
            this.keywords = keywords;
        }

        public List<String> getKeywords() {
            return keywords;
        }
    }

    /** Cartridge codes separated by colons, such as "ON:PN:GL". */
    public static List<Cartridge> getCartridgeList(String codes) throws OTCAException {
        List<Cartridge> cartridges = new ArrayList<Cartridge>();
        for (String code : codes.split(":")) {
            String c = code.trim();
            if (!c.matches("[A-Za-z0-9_]+")) {
                throw new OTCAException("Invalid cartridge code '" + code + "' in " + codes);
            }
            cartridges.add(new Cartridge(c));
        }
        return cartridges;
    }

    /**
     * Keywords are the text's words of four letters or more, ranked by how often they occur. A
     * word's confidence is its count as a percentage of the top word's count; words below the
     * threshold are dropped, and at most the requested number of simple plus complex concepts
     * (ten when none is requested) is returned. A text without words has no language to detect.
     */
    public static KeywordsAndSummary getKeywordsAndSummary(String text, String vpath, int simpleConcepts,
            int complexConcepts, String relevancyLevel, List<Cartridge> cartridges, List<Cartridge> ruleBasedCartridges,
            boolean outputSubterms, boolean outputParents, String summaryKbId, int summaryPercentage,
            int summarySentences, int confidenceThreshold) throws OTCAException {
        final Map<String, Integer> counts = new HashMap<String, Integer>();
        final List<String> order = new ArrayList<String>();
        for (String token : (text == null ? "" : text).split("[^\\p{L}\\p{N}]+")) {
            if (token.length() < MIN_WORD_LENGTH || !token.matches(".*\\p{L}.*")) {
                continue;
            }
            String word = token.toLowerCase(Locale.ROOT);
            if (!counts.containsKey(word)) {
                order.add(word);
                counts.put(word, 0);
            }
            counts.put(word, counts.get(word) + 1);
        }
        if (counts.isEmpty()) {
            throw new OTCAException(NO_LANGUAGE + " for " + vpath);
        }
        List<String> ranked = new ArrayList<String>(order);
        Collections.sort(ranked, (a, b) -> counts.get(b) - counts.get(a));
        int top = counts.get(ranked.get(0));
        int requested = Math.max(simpleConcepts, 0) + Math.max(complexConcepts, 0);
        int limit = requested > 0 ? requested : DEFAULT_KEYWORDS;
        List<String> keywords = new ArrayList<String>();
        for (String word : ranked) {
            if (keywords.size() >= limit || counts.get(word) * 100 / top < confidenceThreshold) {
                break;
            }
            keywords.add(word);
        }
        return new KeywordsAndSummary(keywords);
    }
}
