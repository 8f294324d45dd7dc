/*
 * Holds three final references describing a Quartz job: its JobKey, the JobDataMap handed to it,
 * and the Job class. Instances are built directly or through the nested builder, whose build()
 * forwards the three collected values unchanged. StartJob events carry one of these descriptors to
 * their listeners.
 */
package com.wellerix.migration.cma.commons.quartz;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobKey;

public class JobDescriptor {

    private final JobKey commandExecutorJobKey;

    private final JobDataMap jobDataMap;

    private final Class<? extends Job> jobClass;

    /**
     * References are stored as given. The JobDataMap is not copied, so later changes by the caller
     * show through getJobDataMap().
     */
    public JobDescriptor(JobKey commandExecutorJobKey, JobDataMap jobDataMap, Class<? extends Job> jobClass) {
        this.commandExecutorJobKey = commandExecutorJobKey;
        this.jobDataMap = jobDataMap;
        this.jobClass = jobClass;
    }

    public static JobDescriptorBuilder builder() { 
        return new JobDescriptorBuilder();
    }

    public JobKey getCommandExecutorJobKey() { 
        return this.commandExecutorJobKey;
    }

    public JobDataMap getJobDataMap() { 
        return this.jobDataMap;
    }

    public Class<? extends Job> getJobClass() { 
        return this.jobClass;
    }

    public static class JobDescriptorBuilder {

        private JobKey commandExecutorJobKey;

        private JobDataMap jobDataMap;

        private Class<? extends Job> jobClass;

        JobDescriptorBuilder() {
        }

        public JobDescriptorBuilder commandExecutorJobKey(JobKey commandExecutorJobKey) { 
            this.commandExecutorJobKey = commandExecutorJobKey;
            return this;
        }

        public JobDescriptorBuilder jobDataMap(JobDataMap jobDataMap) { 
            this.jobDataMap = jobDataMap;
            return this;
        }

        public JobDescriptorBuilder jobClass(Class<? extends Job> jobClass) { 
            this.jobClass = jobClass;
            return this;
        }

        /**
         * No validation is done. Any field never set on the builder arrives in the descriptor as
         * null.
         */
        public JobDescriptor build() { 
            return new JobDescriptor(commandExecutorJobKey, jobDataMap, jobClass);
        }

        @Override
        public String toString() {
            return "JobDescriptor.JobDescriptorBuilder(commandExecutorJobKey=" + this.commandExecutorJobKey + ", jobDataMap=" + this.jobDataMap + ", jobClass=" + this.jobClass + ")";
        }
    }
}
