// Stands in for the host platform's MetadataPersisterProvider: registry of impact-analysis and lineage transitions.
package com.pb.spectrum.api.metadata;

public interface MetadataPersisterProvider {

    void registerHeadImpactAnalysisTransition(Transitions.Transition transition, Inclusion inclusion, String... more);

    void registerHeadLineageTransition(Transitions.Transition transition, Inclusion inclusion, String... more);
}
