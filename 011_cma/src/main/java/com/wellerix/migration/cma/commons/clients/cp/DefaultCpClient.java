package com.wellerix.migration.cma.commons.clients.cp;

import com.wellerix.cdp.authentication.credentials.BasicCdpCredentials;
import com.wellerix.cdp.authentication.credentials.CdpCredentialsProvider;
import com.wellerix.cdp.datalake.api.DatalakeClientBuilder;
import com.wellerix.cdp.datalake.model.Datalake;
import com.wellerix.cdp.datalake.model.DatalakeDetails;
import com.wellerix.cdp.datalake.model.DescribeDatalakeRequest;
import com.wellerix.cdp.datalake.model.Endpoint;
import com.wellerix.cdp.datalake.model.ListDatalakesRequest;
import com.wellerix.cdp.datalake.model.ProductVersion;
import com.wellerix.cdp.environments.api.EnvironmentsClientBuilder;
import com.wellerix.cdp.environments.model.EnvironmentSummary;
import com.wellerix.cdp.environments.model.ListEnvironmentsRequest;
import com.wellerix.migration.cma.commons.clients.RestServer;
import com.wellerix.migration.cma.commons.exceptions.ApiException;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Each call builds a new CDP client from the given endpoint and key pair, so nothing is cached
 * between calls.
 */
public class DefaultCpClient implements CpClient {

    @Override
    public Set<String> getDatalakeClusterNames(RestServer restServer) {
        // The RestServer username is used as the access key id and the password as the private
        // key.
        return getDatalakeClusterNames(restServer.getServerUrl(), restServer.getUsername(),
                restServer.getPassword());
    }

    @Override
    public Set<String> getDatalakeClusterNames(String cdpEndpointUrl, String accessKeyId, String privateKey) {
        // The provider builds fresh credentials each time the SDK asks for them.
        CdpCredentialsProvider cdpCredentialsProvider = () -> new BasicCdpCredentials(accessKeyId, privateKey);
        // Collecting into a Set collapses duplicate datalake names and does not keep the order the
        // API returned them in.
        return DatalakeClientBuilder.defaultBuilder().withEndPoint(cdpEndpointUrl).withCredentials(cdpCredentialsProvider).build()
                .listDatalakes(new ListDatalakesRequest()).getDatalakes().stream().map(Datalake::getDatalakeName).collect(Collectors.toSet());
    }

    @Override
    public String getRuntimeVersion(RestServer restServer, ClusterType clusterType, String clusterName) {
        return getRuntimeVersion(restServer.getServerUrl(), restServer.getUsername(),
                restServer.getPassword(), clusterType, clusterName);
    }

    @Override
    public String getRuntimeVersion(String cdpEndpointUrl, String accessKeyId, String privateKey, ClusterType clusterType, String clusterName) {

        // Datalake
        if (clusterType == ClusterType.DATALAKE) {
            // Only the product version named "CDH" (any letter case) counts as the runtime
            // version, and the first such entry wins. If there is none, a RuntimeException is
            // thrown rather than returning null.
            return getDataLakeDetails(cdpEndpointUrl, accessKeyId, privateKey, clusterName).getProductVersions().stream()
                    .filter(productVersion -> StringUtils.equalsIgnoreCase("CDH", productVersion.getName())).map(ProductVersion::getVersion).findFirst()
                    .orElseThrow(() -> new RuntimeException(String.format("Runtime version not found for %s", clusterName)));
        }
        // Any cluster type other than DATALAKE ends here.
        throw new ApiException(String.format("ClusterType %s is not supported!", clusterType));
    }

    /**
     * Shared by the runtime-version and storage-location lookups. Each call makes one describe
     * request for the named datalake.
     */
    private DatalakeDetails getDataLakeDetails(String cdpEndpointUrl, String accessKeyId, String privateKey, String clusterName) {
        CdpCredentialsProvider cdpCredentialsProvider = () -> new BasicCdpCredentials(accessKeyId, privateKey);

        DescribeDatalakeRequest describeDatalakeRequest = new DescribeDatalakeRequest();
        describeDatalakeRequest.setDatalakeName(clusterName);

        DatalakeDetails dataLake = DatalakeClientBuilder.defaultBuilder().withEndPoint(cdpEndpointUrl).withCredentials(cdpCredentialsProvider).build()
                .describeDatalake(describeDatalakeRequest).getDatalake();
        return dataLake;
    }

    @Override
    public Set<String> getClusterServices(RestServer restServer, ClusterType clusterType, String clusterName) {
        return getClusterServices(restServer.getServerUrl(), restServer.getUsername(),
                restServer.getPassword(), clusterType, clusterName);
    }

    @Override
    public Set<String> getClusterServices(String cdpEndpointUrl, String accessKeyId, String privateKey, ClusterType clusterType, String clusterName) {
        CdpCredentialsProvider cdpCredentialsProvider = () -> new BasicCdpCredentials(accessKeyId, privateKey);

        DescribeDatalakeRequest describeDatalakeRequest = new DescribeDatalakeRequest();
        describeDatalakeRequest.setDatalakeName(clusterName);

        // Datalake
        if (clusterType == ClusterType.DATALAKE) {
            // A service with several endpoints is listed once, because the names are collected
            // into a Set.
            return DatalakeClientBuilder.defaultBuilder().withEndPoint(cdpEndpointUrl).withCredentials(cdpCredentialsProvider).build()
                    .describeDatalake(describeDatalakeRequest).getDatalake().getEndpoints().getEndpoints().stream()
                    .map(Endpoint::getServiceName).collect(Collectors.toSet());
        }
        throw new ApiException(String.format("ClusterType %s is not supported!", clusterType));
    }

    @Override
    public String getEnvironmentName(RestServer restServer, ClusterType clusterType, String clusterName) {
        return getEnvironmentName(restServer.getServerUrl(), restServer.getUsername(),
                restServer.getPassword(), clusterType, clusterName);
    }

    @Override
    public String getEnvironmentName(String cdpEndpointUrl, String accessKeyId, String privateKey, ClusterType clusterType, String clusterName) {
        CdpCredentialsProvider cdpCredentialsProvider = () -> new BasicCdpCredentials(accessKeyId, privateKey);

        DescribeDatalakeRequest describeDatalakeRequest = new DescribeDatalakeRequest();
        describeDatalakeRequest.setDatalakeName(clusterName);

        // Datalake
        if (clusterType == ClusterType.DATALAKE) {
            // The datalake only carries its environment CRN, so a second call is needed to turn
            // that CRN into a name.
            String datalakeEnvCrn = DatalakeClientBuilder.defaultBuilder().withEndPoint(cdpEndpointUrl).withCredentials(cdpCredentialsProvider).build()
                    .describeDatalake(describeDatalakeRequest).getDatalake().getEnvironmentCrn();

            ListEnvironmentsRequest listEnvironmentsRequest = new ListEnvironmentsRequest();
            return EnvironmentsClientBuilder.defaultBuilder().withEndPoint(cdpEndpointUrl).withCredentials(cdpCredentialsProvider).build()
                    .listEnvironments(listEnvironmentsRequest).getEnvironments().stream()
                    .filter(environmentSummary -> Objects.equals(environmentSummary.getCrn(), datalakeEnvCrn)).map(EnvironmentSummary::getEnvironmentName).findFirst()
                    .orElseThrow(() -> new RuntimeException(String.format("EnvironmentName not found for %s", clusterName)));
        }
        throw new ApiException(String.format("ClusterType %s is not supported!", clusterType));
    }

    @Override
    public String getCloudStorageBaseLocation(RestServer restServer, ClusterType clusterType, String clusterName) {
        return getCloudStorageBaseLocation(restServer.getServerUrl(), restServer.getUsername(),
                restServer.getPassword(), clusterType, clusterName);
    }

    @Override
    public String getCloudStorageBaseLocation(String cdpEndpointUrl, String accessKeyId, String privateKey, ClusterType clusterType, String clusterName) {

        // Datalake
        if (clusterType == ClusterType.DATALAKE) {
            // The value from the datalake details is returned as is, without checks.
            return getDataLakeDetails(cdpEndpointUrl, accessKeyId, privateKey, clusterName).getCloudStorageBaseLocation();
        }
        throw new ApiException(String.format("ClusterType %s is not supported!", clusterType));
    }
}
