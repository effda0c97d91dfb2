// Stand-in for the platform type com.melvaza.authentication.service.Service: marks a service that works for a signed-in client.
package com.melvaza.authentication.service;

public interface Service {
}
