// Stand-in for the platform type com.melvaza.authentication.service.BaseService: the base of the platform's services.
package com.melvaza.authentication.service;

public abstract class BaseService implements Service {
}
