/*
 * Stores template models by id plus one config model, lists them as a Collection and deletes them
 * by key. It also sets an auto build time spec and distribution parameters.
 */
package com.aries.view.dao;

import com.aries.view.dao.json.Collection;
import com.aries.view.dao.json.Model;

public interface TemplateDao {

    Model read(String id);
    Model readConfig();

    void saveModel(Model value);
    void saveConfig(Model value);

    Collection list();

    void deleteModel(String key);

    void setAutoBuildTime(String timeSpec);

    void setAutoBuildDist(Model params);
}
