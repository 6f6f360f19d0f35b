/*
 * Keeps report templates as JSON-backed Model records, plus a Collection listing a summary of each
 * template and a separate template configuration model. Every write path goes through save, which
 * writes the summary list and then the template's own record. Methods reload the list or config
 * from storage before reading or changing it.
 */
package com.aries.view.dao.file;

import com.aries.view.Logger;
import com.aries.view.dao.TemplateDao;
import com.aries.view.dao.json.Collection;
import com.aries.view.dao.json.Model;

import java.io.IOException;

import org.springframework.stereotype.Repository;

@Repository
public class TemplateDaoImpl implements TemplateDao {

    /**
     * Both fields are shared by all callers of this bean and are reloaded from storage at the
     * start of each method that reads them.
     */
    private final Model templateConfig = new Model("template");
    private final Collection templateList = new Collection("template.list");

    @Override
    public Model read(String key) {
        Model m = new Model(key);
        m.load();
        return m;
    }

    @Override
    public Model readConfig() {
        templateConfig.load();
        return templateConfig;
    }

    @Override
    public void saveModel(Model document) {
        templateList.load();
        // Templates are matched by their "key" value, and only the one entry findOne returns is
        // used.
        Model m = templateList.findOne(item -> item.s("key").equals(document.s("key")));
        if (m == null) {
            templateList.add(getListModel(document));
            save(document);
        } else {
            // For an existing template, the list entry itself takes the document's values and is
            // then saved as the template record.
            m.set(document);
            save(m);
        }
    }

    /**
     * Copies only the summary fields kept in the list; the full document is stored separately
     * under its key.
     */
    private Model getListModel(Model document) {
        return document.clone(new String[]{
                "buildDist", "buildTime", "lastBuildDocumentKey", "directoryKey", "groupId",
                "key", "label", "lastBuildTime", "lastAutoBuildTime", "time", "title", "updateTime", "writerId"
        });
    }

    /**
     * Saves the list first, then points the model at the store named by its key and saves it. An
     * IOException is logged and not passed on, so callers cannot tell the write failed.
     */
    public void save(Model m) {
        try {
            templateList.save();
            m.setDB(m.s("key"));
            m.save();
        } catch (IOException e) {
            Logger.warn(e);
        }
    }

    @Override
    public void saveConfig(Model config) {
        templateConfig.set(config);
        try {
            templateConfig.save();
        } catch (IOException e) {
            Logger.warn(e);
        }
    }

    @Override
    public Collection list() {
        templateList.load();
        return templateList;
    }

    @Override
    public void deleteModel(String key) {
        try {
            templateList.load();
            int count = templateList.remove(m -> {
                if(m == null)
                    return false;
                return m.s("key").equals(key);
            });
            // The list is rewritten only when an entry was removed, but the template's own record
            // is deleted either way.
            if(count > 0) {
                templateList.save();
            }
            new Model(key).delete();
        } catch (IOException e) {
            Logger.warn(e);
        }
    }

    @Override
    public void setAutoBuildTime(String buildTime) {
        templateConfig.set("buildTime", buildTime);
        try {
            templateConfig.save();
        } catch (IOException e) {
            Logger.warn(e);
        }
    }

    @Override
    public void setAutoBuildDist(Model document) {
        // Updates both the list entry and a freshly loaded full template with the document's
        // values; save then writes the list and the template.
        templateList.load();
        Model data = templateList.findOne(m -> m.s("key").equals(document.s("key")));
        data.set(document);
        Model template= read(document.s("key"));
        template.set(document);
        save(template);
    }
}
