/*
 * Prepares each outgoing HTTP request for DiggApiClient: it makes sure the client's token holder
 * has an access token, lets the holder attach its credentials, then sets a JSON parser for the
 * response.
 */
package com.oblato.api;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.JsonObjectParser;

import java.io.IOException;

class CredentialInitializer implements HttpRequestInitializer {
    final DiggApiClient client;

    CredentialInitializer(final DiggApiClient client) {
        this.client = client;
    }

    @Override
    public void initialize(final HttpRequest request) throws IOException {
        // Fetch an access token first if the credential does not have one yet.
        client.tokenHolder.fetchTokenIfMissing();
        // Must come after the fetch so that the token just obtained is the one applied to this
        // request.
        client.tokenHolder.initialize(request);
        // Parse responses as JSON.
        request.setParser(new JsonObjectParser(DiggApiClient.jsonFactory));
    }

}
