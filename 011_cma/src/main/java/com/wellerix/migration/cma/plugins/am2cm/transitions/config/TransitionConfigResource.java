/*
 * Sub-resource for one transition's configs, with the transition id set by the parent locator
 * before any endpoint runs. Reads return config summaries and start a background generation job
 * when none exist. Other endpoints upload JSON, start or cancel generation, reset, delete, export
 * a zip and import an uploaded file. A TransitionConfigGenerationException from starting
 * generation is returned as a 500 response carrying the exception message.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.plugins.am2cm.transitions.config.domain.TransitionConfig;
import com.wellerix.migration.cma.plugins.am2cm.transitions.config.domain.TransitionConfigGenerationException;
import com.wellerix.migration.cma.plugins.am2cm.transitions.config.domain.TransitionConfigMapper;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import lombok.Setter;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;

/**
 * REST Resource that configures APIs to interact with {@link TransitionConfig}.
 */
@RestResource
@Setter
public class TransitionConfigResource {

    /**
     * Set per request through the Lombok setter by the parent locator; null if the resource is
     * reached any other way.
     */
    private Long transitionId;
    private final TransitionConfigService configSummaryService;

    public TransitionConfigResource(TransitionConfigService configSummaryService) {
        this.configSummaryService = configSummaryService;
    }

    @GET
    public Response getTransitionConfigs() {
        List<TransitionConfig> configs = configSummaryService.getConfigSummaries(transitionId);

        try {
            // A job starts only when there are no summaries and no generation is running, so
            // repeated GETs during a run do not start a second job.
            if (configs.isEmpty() && configSummaryService.isGenerationNotInProgress(transitionId)) {
                configSummaryService.createTransitionConfigSummaryGenerationJob(transitionId);
            }

            // Summaries are read again after the job request, and right after a job starts the
            // list can still be empty.
            return Response.status(Response.Status.OK).entity(TransitionConfigMapper.toTransitionConfigWrapperViews(configSummaryService.getConfigSummaries(transitionId))).build();
        } catch (TransitionConfigGenerationException e) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
        }
    }

    @PUT
    public Response uploadTransitionConfig(String configJSON) {
        return Response.status(Response.Status.OK).entity(
                configSummaryService.upload(transitionId, configJSON)).build();
    }

    @POST
    @Path("/generate")
    public Response generateTransitionConfig() {
        try {
            configSummaryService.createTransitionConfigSummaryGenerationJob(transitionId);
            // The reply holds only the in-progress flag, so the summaries must be fetched later
            // with GET.
            return Response.status(Response.Status.OK).entity(TransitionConfigWrapperView.builder().generationInProgress(true).build()).build();
        } catch (TransitionConfigGenerationException e) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
        }
    }

    @GET
    @Path("/reset")
    public List<TransitionConfigView> resetTransitionConfig() {
        // Reset is reached with GET even though it changes the stored summaries.
        return TransitionConfigMapper.toTransitionConfigViews(configSummaryService.resetConfigSummaries(transitionId));
    }

    @DELETE
    @Path("/{transitionConfigId}")
    public Response deleteTransitionConfig(@PathParam("transitionConfigId") Long id) {
        configSummaryService.delete(transitionId, id);
        return Response.ok().build();
    }

    @GET
    @Path("/export")
    public Response exportConfigFiles() {
        byte[] confZip = configSummaryService.exportConfigFiles(transitionId);
        // For transition 42 the download is named "42_transition_config.zip".
        return Response.ok(confZip)
                .type("application/zip")
                .header("Content-Disposition", "attachment; filename=\"" + transitionId + "_transition_config.zip\"")
                .build();
    }

    @POST
    @Path("/import")
    @Consumes({MediaType.MULTIPART_FORM_DATA})
    public TransitionConfigView importConfigFiles(@FormDataParam("file") InputStream fileInputStream, @FormDataParam("file") FormDataContentDisposition fileMetaData) {
        // Only the base name of the uploaded file is used, so it stays inside the conf folder
        String filePath = configSummaryService.getToolConfFolderPath(transitionId) + "/" + FilenameUtils.getName(fileMetaData.getFileName());

        // The upload is written to disk before importConfigFiles reads it from filePath; an
        // IOException in either step becomes an ApiException without its cause.
        try (OutputStream out = new FileOutputStream(filePath)) {
            IOUtils.copy(fileInputStream, out);
            configSummaryService.importConfigFiles(transitionId, filePath);
        } catch (IOException e) {
            throw new ApiException("Error while uploading file. Please try again !!");
        } finally {
            // The request stream is closed whether the copy and import succeed or fail.
            IOUtils.closeQuietly(fileInputStream);
        }
        // Summaries are regenerated in this request rather than through the background job.
        return TransitionConfigMapper.toTransitionConfigView(configSummaryService.generateConfigSummaries(transitionId));
    }

    @POST
    @Path("/cancel-generation")
    public Response cancelTransitionConfigGeneration() {
        // Returns 200 without reporting whether a job was running.
        configSummaryService.cancelTransitionConfigSummaryGenerationJob(transitionId);
        return Response.ok().build();
    }
}
