// Stand-in for the Zendesk SDK 1.x com.zendesk.service.ErrorResponse: why a call failed.
package com.zendesk.service;

public interface ErrorResponse {
    String getReason();
}
