package com.wellerix.migration.cma.core.targets.settings;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;
import com.wellerix.migration.cma.core.credentials.CredentialService;
import com.wellerix.migration.cma.core.targets.TargetMapper;
import com.wellerix.migration.cma.core.targets.TargetService;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * This resource can be used to manage and retrieve Target (Cluster) User Settings.
 *
 */
@RestResource
public class TargetUserSettingResource {

  /**
   * These values are the query parameter names of the API, so changing one changes what clients
   * must send. The cluster ID parameter name is written out literally in each method instead.
   */
  public static final String TARGET_SERVER_ID = "targetServerId";
  public static final String TARGET_TYPE_ID = "targetTypeId";

  private final TargetUserSettingService targetUserSettingService;
  private final TargetService targetService;
  private final CredentialService credentialService;

  /**
   * Initializes the TargetUserSettingResource.
   * @param targetService            the target service
   * @param targetUserSettingService the user setting service
   * @param credentialService        the credential service
   */
  public TargetUserSettingResource(TargetService targetService,
    TargetUserSettingService targetUserSettingService, CredentialService credentialService) {
    this.targetService = targetService;
    this.targetUserSettingService = targetUserSettingService;
    this.credentialService = credentialService;
  }

  /**
   * Create default (from the definitions) settings for a specific target.
   *
   * @param targetTypeId the target type ID
   * @param targetServerId the target server ID
   * @param targetClusterId the target cluster ID
   * @return the default target settings
   */
  @POST
  @Path("/default")
  @RolesAllowed({ "ROLE_CMA_OPERATOR" })
  public List<TargetUserSettingView> createInitialTargetUserSettings(@QueryParam(TARGET_TYPE_ID) TargetTypeId targetTypeId,
    @QueryParam(TARGET_SERVER_ID) Long targetServerId,
    @QueryParam("targetClusterId") String targetClusterId) {
    // Unlike the update below, this method opens no transaction of its own, so creation runs only
    // within whatever transaction the service provides. The mapping also passes an extra flag that
    // the GET mapping omits.
    return TargetMapper.toTargetUserSettingViews(credentialService, targetUserSettingService.createInitialTargetUserSettings(targetTypeId, targetServerId, targetClusterId), false);
  }

  /**
   * Get the settings for the target.
   *
   * @param targetServerId the target server ID
   * @param targetClusterId the target cluster ID
   * @return the Target (Cluster) User Settings
   */
  @GET
  @RolesAllowed({ "ROLE_CMA_OPERATOR" })
  public List<TargetUserSettingView> getTargetUserSettings(@QueryParam(TARGET_SERVER_ID) Long targetServerId,
    @QueryParam("targetClusterId") String targetClusterId) {

    return TargetMapper.toTargetUserSettingViews(credentialService, targetUserSettingService.getTargetUserSettings(targetServerId, targetClusterId));
  }

  /**
   * Updates the Target User Settings.
   * @param targetServerId the target Server ID
   *                        @param targetClusterId the target Cluster ID
   *                        @param targetUserSettings the target application settings
   *                        @return the saved target application settings
   */
  @POST
  @RolesAllowed({ "ROLE_CMA_OPERATOR" })
  @Transactional
  public List<TargetUserSettingView> updateTargetUserSettings(@QueryParam(TARGET_SERVER_ID) Long targetServerId,
    @QueryParam("targetClusterId") String targetClusterId, List<TargetUserSettingView> targetUserSettings) {
    // The target is resolved before the update so that the service works on the stored Target.
    // Lookup and update share one transaction, so a runtime failure during the update rolls back
    // any changes it made.
    Target target = targetService.getTarget(targetServerId, targetClusterId);

    return TargetMapper.toTargetUserSettingViews(credentialService,
      targetUserSettingService.updateTargetUserSettings(target, targetUserSettings));
  }
}
