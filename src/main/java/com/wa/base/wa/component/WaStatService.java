package com.wa.base.wa.component;

import android.app.Service;

/**
 * The type of the stats service a host may run; getStatService() names its class.
 */
public abstract class WaStatService extends Service {
}
