/*
 * Supplies a display policy fixed at construction and falls back to ShowWorkBookPolicy.getInstance
 * for each request when that policy is null, while getPolicy returns the stored value, which may
 * be null.
 */
package com.fr.web.reportlet;

import com.fr.web.core.Reportlet;
import com.fr.web.core.ShowWorkBookPolicy;

import javax.servlet.http.HttpServletRequest;

public abstract class FixedPolicyReportlet extends Reportlet {
    private ShowWorkBookPolicy policy;

    protected FixedPolicyReportlet(ShowWorkBookPolicy policy) {
        this.policy = policy;
    }

    protected ShowWorkBookPolicy createWorkBookPolicy(HttpServletRequest req) {
        return policy != null ? policy : ShowWorkBookPolicy.getInstance(req, this);
    }

    public ShowWorkBookPolicy getPolicy() {
        return this.policy;
    }
}
