/*
 * Exposes the configs of one transition over REST: listing, uploading, resetting, deleting, zip
 * export and import, and starting or cancelling background generation. The transition id is not in
 * its own paths; the parent locator sets it before any handler runs, and every handler passes it
 * to the config service, which owns storage and generation. Generation errors become 500 responses
 * carrying the exception message.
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
   * Set per request by the locator and null until then; every handler below reads it.
   */
  private Long transitionId;

  private final TransitionConfigService configSummaryService;

  public TransitionConfigResource(TransitionConfigService configSummaryService) {
    this.configSummaryService = configSummaryService;
  }

  @GET
  public Response getTransitionConfigs() {
    // A generation job is started only when nothing is stored yet and no generation is running, so
    // repeated GETs do not create duplicate jobs; the list is then read again rather than reusing
    // this one.
    List<TransitionConfig> configs = configSummaryService.getConfigSummaries(transitionId);
    try {
      if (configs.isEmpty() && configSummaryService.isGenerationNotInProgress(transitionId)) {
        configSummaryService.createTransitionConfigSummaryGenerationJob(transitionId);
      }
      return Response.status(Response.Status.OK).entity(TransitionConfigMapper.toTransitionConfigWrapperViews(configSummaryService.getConfigSummaries(transitionId))).build();
    } catch (TransitionConfigGenerationException exception) {
      return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(exception.getMessage()).build();
    }
  }

  @PUT
  public Response uploadTransitionConfig(String configJSON) {
    return Response.status(Response.Status.OK).entity(configSummaryService.upload(transitionId, configJSON)).build();
  }

  @POST
  @Path("/generate")
  public Response generateTransitionConfig() {
    try {
      configSummaryService.createTransitionConfigSummaryGenerationJob(transitionId);
      // Replies as soon as the job is created, with only generationInProgress set on the view,
      // instead of waiting for the result.
      return Response.status(Response.Status.OK).entity(TransitionConfigWrapperView.builder().
        generationInProgress(true).build()).build();
    } catch (TransitionConfigGenerationException exception) {
      return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(exception.getMessage()).build();
    }
  }

  @GET
  @Path("/reset")
  public List<TransitionConfigView> resetTransitionConfig() {
    // Returns the reset summaries directly as a plain list, without the wrapper view used by the
    // main GET.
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
    // The download name is built from the transition id, e.g. id 42 gives
    // 42_transition_config.zip.
    return Response.ok(confZip).type("application/zip")
            .header("Content-Disposition", "attachment; filename=\"" + transitionId + "_transition_config.zip\"").build();
  }

  @POST
  @Path("/import")
  @Consumes(MediaType.MULTIPART_FORM_DATA)
  public TransitionConfigView importConfigFiles(@FormDataParam("file") InputStream fileInputStream, @FormDataParam("file") FormDataContentDisposition fileMetaData) {
    // Only the base name of the uploaded file is used, so the file stays inside the tool conf folder
    String filePath = configSummaryService.getToolConfFolderPath(transitionId) + "/" + FilenameUtils.getName(fileMetaData.getFileName());
    // The upload stream is closed in the finally block whether copying and importing succeed or
    // fail.
    try (OutputStream out = new FileOutputStream(filePath)) {
      IOUtils.copy(fileInputStream, out);
      configSummaryService.importConfigFiles(transitionId, filePath);
    } catch (IOException exception) {
      // Only IOException is turned into ApiException here; its cause is not kept, so the client
      // sees only this message.
      throw new ApiException("Error while uploading file. Please try again !!");
    } finally {
      IOUtils.closeQuietly(fileInputStream);
    }
    // Generation runs synchronously here, unlike the job-based paths, and its result is mapped to
    // a single view.
    return TransitionConfigMapper.toTransitionConfigView(configSummaryService.generateConfigSummaries(transitionId));
  }

  @POST
  @Path("/cancel-generation")
  public Response cancelTransitionConfigGeneration() {
    configSummaryService.cancelTransitionConfigSummaryGenerationJob(transitionId);
    return Response.ok().build();
  }

  public void setTransitionId(Long transitionId) {
    this.transitionId = transitionId;
  }

}
