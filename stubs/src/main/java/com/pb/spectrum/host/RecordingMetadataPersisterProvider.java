// Stands in for the host platform's MetadataPersisterProvider: records the impact-analysis and lineage transitions registered with it.
package com.pb.spectrum.host;

import com.pb.spectrum.api.metadata.Inclusion;
import com.pb.spectrum.api.metadata.MetadataPersisterProvider;
import com.pb.spectrum.api.metadata.Transitions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordingMetadataPersisterProvider implements MetadataPersisterProvider {

    private final List<String> transitions = new ArrayList<>();

    @Override
    public synchronized void registerHeadImpactAnalysisTransition(Transitions.Transition transition, Inclusion inclusion, String... more) {
        transitions.add(describe("impactAnalysis", transition, inclusion, more));
    }

    @Override
    public synchronized void registerHeadLineageTransition(Transitions.Transition transition, Inclusion inclusion, String... more) {
        transitions.add(describe("lineage", transition, inclusion, more));
    }

    /**
     * Test hook: the registered transitions, such as
     * "lineage metadatainsights_VirtualDataStore<-[exposedAs]-metadatainsights_PhysicalModel Include".
     */
    public synchronized List<String> getTransitions() {
        return new ArrayList<>(transitions);
    }

    private static String describe(String kind, Transitions.Transition transition, Inclusion inclusion, String... more) {
        String described = kind + " " + transition + " " + inclusion;
        return more.length == 0 ? described : described + " " + Arrays.toString(more);
    }
}
