/*
 * Plain holder for the two service lists read from services.json; nothing here fills or checks
 * them, so either list is null until set.
 */
package flipboard.model;

import java.util.List;

/**
 * The server's services.json: every service and the read-later services.
 */
public class ConfigServices {

    public List<ConfigService> services;
    public List<ConfigService> readLaterServices;
}
