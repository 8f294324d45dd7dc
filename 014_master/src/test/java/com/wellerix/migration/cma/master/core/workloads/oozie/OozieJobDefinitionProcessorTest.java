/*
 * Checks that the Oozie processor reads the kinds of actions from a job's XML definition. The test
 * covers a workflow, which lists its actions, and a coordinator, whose single action points to a
 * workflow. Each XML string is wrapped in a job definition that carries only that text, and the
 * result is compared against the expected action types.
 */
package com.wellerix.migration.cma.master.core.workloads.oozie;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinition;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.DefaultResourceLoader;

/**
 * The action kinds of a job decide which target settings a transition asks for (e.g. map-reduce
 * and e-mail actions need their own services on the target).
 */
class OozieJobDefinitionProcessorTest {

    /**
     * Only a resource loader is supplied and the seven other constructor arguments are null, so
     * this fixture suits only calls that never reach those collaborators.
     */
    private final OozieJobDefinitionProcessor processor = new OozieJobDefinitionProcessor(
            new DefaultResourceLoader(), null, null, null, null, null, null, null);

    @Test
    void findsTheActionKindsOfWorkflowsAndCoordinators() {
        // Only the two action elements count; start, kill and end are control nodes and must not
        // appear, and the email element sits in its own namespace.
        String workflow = """
                <workflow-app name="wf" xmlns="uri:oozie:workflow:0.5">
                  <start to="mr"/>
                  <action name="mr">
                    <map-reduce><job-tracker>${jobTracker}</job-tracker></map-reduce>
                    <ok to="mail"/><error to="fail"/>
                  </action>
                  <action name="mail">
                    <email xmlns="uri:oozie:email-action:0.2"><to>ops@example.com</to></email>
                    <ok to="end"/><error to="fail"/>
                  </action>
                  <kill name="fail"><message>failed</message></kill>
                  <end name="end"/>
                </workflow-app>""";
        // Exactly these two kinds, in any order, with no extra entries.
        assertThat(processor.getActionNames(definition(workflow)))
                .containsExactlyInAnyOrder(OozieActionType.MAPREDUCE, OozieActionType.EMAIL);

        // The coordinator's one action wraps a workflow, so its only kind is WORKFLOW, not the
        // kinds inside the referenced workflow.
        String coordinator = """
                <coordinator-app name="daily" frequency="${coord:days(1)}" start="2020-01-01T00:00Z"
                    end="2030-01-01T00:00Z" timezone="UTC" xmlns="uri:oozie:coordinator:0.4">
                  <action><workflow><app-path>hdfs:///apps/wf</app-path></workflow></action>
                </coordinator-app>""";
        assertThat(processor.getActionNames(definition(coordinator)))
                .containsExactly(OozieActionType.WORKFLOW);
    }

    /**
     * Only the definition text is set on the wrapper; every other field keeps its default.
     */
    private static OozieJobDefinition definition(String xml) {
        OozieJobDefinition jobDefinition = new OozieJobDefinition();
        jobDefinition.setDefinition(xml);
        return jobDefinition;
    }
}
