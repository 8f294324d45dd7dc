/*
 * Spring application event that carries one JobDescriptor (job key, data map and Job class) to its
 * listeners. The nested builder collects the source and the descriptor, and build() passes both to
 * the constructor.
 */
package com.wellerix.migration.cma.commons.quartz;

import org.springframework.context.ApplicationEvent;

public class StartJob extends ApplicationEvent {
    
    private final JobDescriptor jobDescriptor;
    
    /**
     * The source must be non-null, since EventObject throws IllegalArgumentException otherwise. A
     * null descriptor is accepted and returned as is.
     */
    public StartJob(Object source, JobDescriptor jobDescriptor) {
        super(source);
        this.jobDescriptor = jobDescriptor;
    }

    public static StartJobBuilder builder() { 
        return new StartJobBuilder();
    }

    public JobDescriptor getJobDescriptor() { 
        return this.jobDescriptor;
    }

    public static class StartJobBuilder {

        private Object source;

        private JobDescriptor jobDescriptor;

        StartJobBuilder() {
        }

        public StartJobBuilder source(Object source) { 
            this.source = source;
            return this;
        }

        public StartJobBuilder jobDescriptor(JobDescriptor jobDescriptor) { 
            this.jobDescriptor = jobDescriptor;
            return this;
        }

        public StartJob build() { 
            return new StartJob(source, jobDescriptor);
        }

        @Override
        public String toString() {
            return "StartJob.StartJobBuilder(source=" + this.source + ", jobDescriptor=" + this.jobDescriptor + ")";
        }
    }
}
