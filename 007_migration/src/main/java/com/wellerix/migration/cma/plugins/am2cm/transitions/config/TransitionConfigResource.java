/*
 * Serves a REST resource for one transition's configuration summaries: listing them, uploading
 * JSON, starting or cancelling background generation, resetting, deleting, exporting them as a zip
 * and importing an uploaded file. Every handler hands its work to TransitionConfigService, keyed
 * by the transitionId field. That field is set through setTransitionId, not taken from a path
 * parameter, so it must be assigned before any request method runs. Listing starts generation on
 * its own when nothing exists yet, and generation failures become 500 responses carrying the
 * exception message.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config;

import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.plugins.am2cm.transitions.config.domain.TransitionConfig;
import com.wellerix.migration.cma.plugins.am2cm.transitions.config.domain.TransitionConfigGenerationException;
import com.wellerix.migration.cma.plugins.am2cm.transitions.config.domain.TransitionConfigMapper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;

@RestResource
public class TransitionConfigResource {
  /**
   * Holds the owning transition's id and is shared by every handler; it stays null until
   * setTransitionId is called.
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
      // Starts a generation job only when there are no summaries and none is being generated, so
      // repeated GETs during a run do not queue duplicate jobs.
      if (configs.isEmpty() && configSummaryService.isGenerationNotInProgress(transitionId)) {
        configSummaryService.createTransitionConfigSummaryGenerationJob(transitionId);
      }
      // Reads the summaries again after the job may have started, so the response reflects
      // whatever state the job has left.
      List<TransitionConfig> filteredConfigs = configSummaryService.getConfigSummaries(transitionId);
      return Response.status(Response.Status.OK)
              .entity(TransitionConfigMapper.toTransitionConfigWrapperViews(filteredConfigs)).build();
    } catch (TransitionConfigGenerationException e) {
      return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
    }
  }

  @PUT
  public Response uploadTransitionConfig(String configJSON) {
    // The raw request body is passed to the service unparsed, and the service's return value
    // becomes the response entity.
    return Response.status(Response.Status.OK).entity(configSummaryService.upload(transitionId, configJSON)).build();
  }

  @POST
  @Path("/generate")
  public Response generateTransitionConfig() {
    try {
      configSummaryService.createTransitionConfigSummaryGenerationJob(transitionId);
      // Answers at once with only the in-progress flag set, without waiting for the job to finish.
      return Response.status(Response.Status.OK)
              .entity(TransitionConfigWrapperView.builder()
                        .generationInProgress(true)
                        .build())
              .build();
    } catch (TransitionConfigGenerationException e) {
      return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
    }
  }

  @GET
  @Path("/reset")
  public List<TransitionConfigView> resetTransitionConfig() {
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
  public Response exportConfigFiles(){
    byte[] confZip = configSummaryService.exportConfigFiles(transitionId);
    return Response.ok(confZip)
            .type("application/zip")
            .header("Content-Disposition", "attachment; filename=\"" + transitionId +"_transition_config.zip\"")
            .build();
  }

  @POST
  @Path("/import")
  @Consumes(MediaType.MULTIPART_FORM_DATA)
  public TransitionConfigView importConfigFiles(@FormDataParam("file") InputStream fileInputStream,
                                                @FormDataParam("file") FormDataContentDisposition fileMetaData) {
    // Keep only the base name so the upload cannot escape the tool conf folder
    String filePath = configSummaryService.getToolConfFolderPath(transitionId) + "/"
            + FilenameUtils.getName(fileMetaData.getFileName());
    // Opening with this path creates the file in the tool conf folder, or overwrites a file there
    // with the same base name.
    try (OutputStream out = new FileOutputStream(filePath)) {
      IOUtils.copy(fileInputStream, out);
      // Runs only after the copy has completed, so the service reads a fully written file.
      configSummaryService.importConfigFiles(transitionId, filePath);
    } catch (IOException ex) {
      // Replaces any I/O failure from the write or the import with a generic client-facing
      // message.
      throw new ApiException("Error while uploading file. Please try again !!");
    } finally {
      // Closes the upload stream whether or not the copy succeeded.
      IOUtils.closeQuietly(fileInputStream);
    }

    // After an import, the summaries are generated again synchronously, and the single resulting
    // view is returned.
    return TransitionConfigMapper.toTransitionConfigView(configSummaryService.generateConfigSummaries(transitionId));
  }

  @POST
  @Path("/cancel-generation")
  public Response cancelTransitionConfigGeneration() {
    configSummaryService.cancelTransitionConfigSummaryGenerationJob(transitionId);
    return Response.ok().build();
  }

  /**
   * Must be called before any endpoint method, because all of them read transitionId.
   */
  public void setTransitionId(Long transitionId) {
    this.transitionId = transitionId;
  }
}
