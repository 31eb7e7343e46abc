package com.oblato.api;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.JsonObjectParser;

import java.io.IOException;

class CredentialInitializer implements HttpRequestInitializer {
    final ApiClient client;

    CredentialInitializer(final ApiClient client) {
        this.client = client;
    }

    @Override
    public void initialize(final HttpRequest request) throws IOException {
        // Fetch an access token first if the credential does not have one yet.
        client.credential.fetchTokenIfMissing();
        client.credential.initialize(request);
        // Parse responses as JSON.
        request.setParser(new JsonObjectParser(ApiClient.jsonFactory));
    }

}
