// Stands in for the host platform's Transitions: builds a label-relationship-label path of the metadata graph.
package com.pb.spectrum.api.metadata;

public final class Transitions {

    private Transitions() {
    }

    public static Transition label(String label) {
        return new Transition(label);
    }

    /**
     * A path such as {@code a-[rel]->b} or {@code a<-[rel]-b}; {@link #toString()} answers it.
     */
    public static final class Transition {

        private final String path;

        private Transition(String path) {
            this.path = path;
        }

        public Transition outgoing(String relationship) {
            return new Transition(path + "-[" + relationship + "]->");
        }

        public Transition incoming(String relationship) {
            return new Transition(path + "<-[" + relationship + "]-");
        }

        public Transition label(String label) {
            return new Transition(path + label);
        }

        @Override
        public String toString() {
            return path;
        }
    }
}
