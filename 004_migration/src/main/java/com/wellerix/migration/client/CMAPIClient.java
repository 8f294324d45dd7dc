/*
 * Queries a REST API over HTTP with Basic authentication. getCM_Hosts first calls
 * getCM_API_Version to read the version text from "/api/version", then builds
 * "/api/<version>/hosts" from it, fetches that URL and parses the JSON into CMHostItems with Gson.
 * Each call builds its own credentials provider and short-lived HTTP client, so the two requests
 * share no connection or state. Exceptions are caught rather than thrown, and callers see them as
 * a null return.
 */
package com.wellerix.migration.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CMAPIClient {

    final static Logger LOGGER = LogManager.getLogger(CMAPIClient.class);
    Map<String, String> props = null;

    /**
     * Returns the response body as text, untrimmed, so any whitespace the server sends goes into
     * the hosts URL that getCM_Hosts builds from it; returns null if the request or the body read
     * throws.
     */
    public String getCM_API_Version(String userName, String password, String url) {

	String plainTextVersion = null;
	Gson gson = new GsonBuilder().setPrettyPrinting().create();
	final String versionURL = url + "/api/version";

	// Basic Authentication
	CredentialsProvider provider = new BasicCredentialsProvider();
	UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(userName, password);
	provider.setCredentials(AuthScope.ANY, credentials);

	// Try-with-resources closes the client even when execute or reading the body throws.
	try (CloseableHttpClient httpClient = HttpClientBuilder.create().setDefaultCredentialsProvider(provider).build()) {

	    HttpGet request = new HttpGet(versionURL);
	    request.addHeader("content-type", "application/json");
	    HttpResponse result = httpClient.execute(request);
	    plainTextVersion = EntityUtils.toString(result.getEntity(), "UTF-8");
	    LOGGER.debug("CM API version response json = " + plainTextVersion);

	} catch (Exception ex) {

	    ex.printStackTrace();
	}

	return plainTextVersion;
    }

    /**
     * Besides the version check below, null also comes back when the hosts request or the Gson
     * parse throws, because the exception is only logged and cmHostItems keeps its null.
     */
    public CMHostItems getCM_Hosts(String userName, String password, String url) {

	String hostsJSON = null;
	CMHostItems cmHostItems = null;

	Gson gson = new GsonBuilder().setPrettyPrinting().create();

	// If the version call failed, no hosts request is made and null is returned.
	final String apiVersion = getCM_API_Version(userName, password, url);
	if (apiVersion == null) {
	    return null;
	}
	// For example, a version of "v19" gives url + "/api/v19/hosts".
	final String hostsAPI_URL = url + "/api/" + apiVersion + "/hosts";

	// Basic Authentication
	CredentialsProvider provider = new BasicCredentialsProvider();
	UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(userName, password);
	provider.setCredentials(AuthScope.ANY, credentials);

	try (CloseableHttpClient httpClient = HttpClientBuilder.create().setDefaultCredentialsProvider(provider).build()) {

	    HttpGet request = new HttpGet(hostsAPI_URL);
	    request.addHeader("content-type", "application/json");
	    HttpResponse result = httpClient.execute(request);
	    hostsJSON = EntityUtils.toString(result.getEntity(), "UTF-8");

	    LOGGER.trace("CM hosts API response: " + hostsAPI_URL + " = " + hostsJSON);

	    // Gson's fromJson returns null for an empty body, so an empty response also ends in a null
	    // return.
	    cmHostItems = gson.fromJson(hostsJSON, CMHostItems.class);

	} catch (Exception ex) {
	    LOGGER.error("Exception is getting the hosts information", ex);
	}

	return cmHostItems;

    }

    public static void main(String[] args) {

    }

}
