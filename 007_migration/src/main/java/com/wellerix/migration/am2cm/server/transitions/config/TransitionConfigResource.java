/*
 * Exposes a transition's configuration over REST for listing, uploading JSON, generating,
 * resetting, deleting, exporting as a zip and importing uploaded files. Each endpoint delegates to
 * the config service with the transition id held in a field. setTransitionId has to be called
 * before any endpoint runs, otherwise the service receives a null id. Service results are
 * converted to views through the mapper.
 */
package com.wellerix.migration.am2cm.server.transitions.config;

import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.am2cm.server.core.exceptions.ApiException;
import com.wellerix.migration.am2cm.server.transitions.TransitionMapper;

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

    private final TransitionConfigService configSummaryService;
    /**
     * Set through setTransitionId and read by every endpoint, so it stays null until that call.
     */
    private Long transitionId;

    public TransitionConfigResource(TransitionConfigService configSummaryService) {
        this.configSummaryService = configSummaryService;
    }

    @GET
    public List<TransitionConfigView> getTransitionConfigs(){
        return TransitionMapper.toTransitionConfigViews(configSummaryService.getConfigSummaries(transitionId));
    }

    @PUT
    public Response uploadTransitionConfig(String configJSON){
        // The service's upload result is returned as the response entity with a 200 status.
        return Response.status(Response.Status.OK).entity(configSummaryService.upload(transitionId, configJSON)).build();
    }

    @GET
    @Path("/generate")
    public TransitionConfigView generateTransitionConfig(){
        return TransitionMapper.toTransitionConfigView(configSummaryService.generateConfigSummaries(transitionId));
    }

    @GET
    @Path("/reset")
    public List<TransitionConfigView> resetTransitionConfig(){
        return TransitionMapper.toTransitionConfigViews(configSummaryService.resetConfigSummaries(transitionId));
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
        // The zip bytes are sent as a download named after the transition id, so transition 7
        // yields 7_transition_config.zip.
        return Response.ok(confZip)
            .type("application/zip")
            .header("Content-Disposition", "attachment; filename=\"" + transitionId +
                "_transition_config.zip\"")
            .build();
    }

    @POST
    @Path("/import")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public TransitionConfigView importConfigFiles(
        @FormDataParam("file") InputStream fileInputStream,
        @FormDataParam("file") FormDataContentDisposition fileMetaData) {
        // Keep only the base name so the upload cannot leave the configuration folder
        String filePath = configSummaryService.getToolConfFolderPath(transitionId) + "/"
            + FilenameUtils.getName(fileMetaData.getFileName());
        // The upload is written to disk before the import, because the service imports from a file
        // path rather than from a stream.
        try (OutputStream out = new FileOutputStream(filePath)) {
            IOUtils.copy(fileInputStream, out);
            configSummaryService.importConfigFiles(transitionId, filePath);
        } catch (IOException e) {
            // Any IO failure while copying or importing is reported to the client as a generic API
            // error.
            throw new ApiException("Error while uploading file. Please try again !!");
        } finally {
            // The request stream is closed whether or not the copy succeeds, and
            // try-with-resources closes the output file.
            IOUtils.closeQuietly(fileInputStream);
        }
        // Returns a freshly generated summary, so the caller sees the configuration as it stands
        // after the import.
        return TransitionMapper.toTransitionConfigView(configSummaryService.generateConfigSummaries(transitionId));
    }


    public void setTransitionId(Long transitionId) {
        this.transitionId = transitionId;
    }
}
