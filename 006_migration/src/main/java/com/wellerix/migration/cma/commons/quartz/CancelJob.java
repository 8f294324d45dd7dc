/*
 * Spring application event carrying a single Quartz JobKey. The nested builder gathers the event
 * source and key, and build() hands both to the constructor, so listeners read the key back
 * through getJobKey().
 */
package com.wellerix.migration.cma.commons.quartz;

import org.quartz.JobKey;
import org.springframework.context.ApplicationEvent;

public class CancelJob extends ApplicationEvent {
    
    private final JobKey jobKey;
    
    public CancelJob(Object source, JobKey jobKey) {
        super(source);
        this.jobKey = jobKey;
    }

    public static CancelJobBuilder builder() { 
        return new CancelJobBuilder();
    }

    public JobKey getJobKey() { 
        return this.jobKey;
    }

    public static class CancelJobBuilder {

        private Object source;

        private JobKey jobKey;

        CancelJobBuilder() {
        }

        public CancelJobBuilder source(Object source) { 
            this.source = source;
            return this;
        }

        public CancelJobBuilder jobKey(JobKey jobKey) { 
            this.jobKey = jobKey;
            return this;
        }

        /**
         * No checks happen here. A builder whose source() was never called fails in the
         * constructor, because EventObject rejects a null source with IllegalArgumentException. A
         * missing jobKey just stays null.
         */
        public CancelJob build() { 
            return new CancelJob(source, jobKey);
        }

        @Override
        public String toString() {
            return "CancelJob.CancelJobBuilder(source=" + this.source + ", jobKey=" + this.jobKey + ")";
        }
    }
}
