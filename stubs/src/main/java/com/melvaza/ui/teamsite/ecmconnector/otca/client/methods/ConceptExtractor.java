// Stand-in for the platform type com.melvaza.ui.teamsite.ecmconnector.otca.client.methods.ConceptExtractor: the concept-extraction settings of text analysis.
package com.melvaza.ui.teamsite.ecmconnector.otca.client.methods;

public final class ConceptExtractor {

    private ConceptExtractor() {
    }

    public static final class ComplexConcepts {

        private ComplexConcepts() {
        }

        /** Which concepts are returned, by relevancy. */
        public enum RELEVENCY_LEVEL {
            ALL
        }
    }
}
