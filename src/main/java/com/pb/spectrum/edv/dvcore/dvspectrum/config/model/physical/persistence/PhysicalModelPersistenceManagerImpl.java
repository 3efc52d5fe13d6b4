/*
 * Stores, fetches, updates, deletes and searches physical models through the platform
 * EntityManager, keying each model by its name in upper case. The entity manager must be set and
 * initialize called before any other method, since every method goes through that field. The
 * transactional create and update only wrap their non-transactional variants. Create copies the
 * model name and entity names down into every entity and column and stamps the time before
 * persisting. Update is a delete, when the key changes, followed by a create, and every search
 * loads all models and filters them in memory.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.physical.persistence;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModelEntity;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModelEntityColumn;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.physical.PhysicalModelPersistenceManager;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * {@link PhysicalModelPersistenceManager} implementation over the platform's {@link EntityManager}
 */
public class PhysicalModelPersistenceManagerImpl implements PhysicalModelPersistenceManager {
    /**
     * Set by setEntityManager and used by every method; it stays null until then.
     */
    private EntityManager entityManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * Needs setEntityManager first, otherwise entityManager is null and this throws
     * NullPointerException.
     */
    public void initialize() {
        entityManager.registerEntity(PhysicalModel.class);
    }

    /**
     * rollbackFor = Exception.class makes checked exceptions roll back the persist too, not only
     * runtime ones.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void createPhysicalModel(PhysicalModel physicalModel) {
        createPhysicalModelNonTransactional(physicalModel);
    }

    /**
     * A null model name fails in getResourceKey with NullPointerException before anything is
     * persisted, and a model named "Sales" is stored under "SALES".
     */
    @Override
    public void createPhysicalModelNonTransactional(PhysicalModel physicalModel) {
        physicalModel.setModelKey(getResourceKey(physicalModel.getName()));
        // Set on every create, including the one that update makes, so an update also refreshes
        // the time.
        physicalModel.setLastModifiedDateTime(new Date());
        for (PhysicalModelEntity entity : physicalModel.getEntities()) {
            // The copies are written before persist, so the stored entities and columns carry
            // their model name, and the columns also carry the parent entity's name and source
            // name.
            entity.setModelName(physicalModel.getName());
            for (PhysicalModelEntityColumn column : entity.getColumns()) {
                column.setModelName(physicalModel.getName());
                column.setParentEntityName(entity.getName());
                column.setParentEntityNameInSource(entity.getNameInSource());
            }
        }
        entityManager.persist(physicalModel);
    }

    @Override
    public PhysicalModel getPhysicalModel(String modelName) {
        // The key is case-insensitive, so "sales", "Sales" and "SALES" all find the same stored
        // model.
        return entityManager.find(PhysicalModel.class, getResourceKey(modelName));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updatePhysicalModel(String modelName, PhysicalModel physicalModel) {
        updatePhysicalModelNonTransactional(modelName, physicalModel);
    }

    @Override
    public void updatePhysicalModelNonTransactional(String modelName, PhysicalModel physicalModel) {
        // A model stored under the same key is replaced in place, which keeps its relationships
        if (!getResourceKey(modelName).equals(getResourceKey(physicalModel.getName()))) {
            deletePhysicalModel(modelName);
        }
        createPhysicalModelNonTransactional(physicalModel);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deletePhysicalModel(String modelName) {
        entityManager.remove(PhysicalModel.class, getResourceKey(modelName));
    }

    @Override
    public List<PhysicalModel> listPhysicalModels() {
        Query<PhysicalModel> modelQuery =
                entityManager.createQuery(entityManager.createStatementBuilder()
                        .select(PhysicalModel.class));
        return modelQuery.execute().asList();
    }

    @Override
    public List<PhysicalModel> searchForModels(String searchTerm) {
        // containsIgnoreCase returns false when the name or the term is null, so such models never
        // match, and the term "ale" matches "Sales".
        return listPhysicalModels().stream()
                .filter(model -> StringUtils.containsIgnoreCase(model.getName(), searchTerm))
                .collect(Collectors.toList());
    }

    @Override
    public List<PhysicalModelEntity> searchForEntities(String searchTerm) {
        // Entities are gathered from every model, so same-named entities in different models are
        // all returned.
        return listPhysicalModels().stream()
                .flatMap(model -> model.getEntities().stream())
                .filter(entity -> StringUtils.containsIgnoreCase(entity.getName(), searchTerm))
                .collect(Collectors.toList());
    }

    @Override
    public List<PhysicalModelEntityColumn> searchForColumns(String searchTerm) {
        // Columns are gathered from every entity of every model before filtering, so the cost
        // grows with the total column count.
        return listPhysicalModels().stream()
                .flatMap(model -> model.getEntities().stream())
                .flatMap(entity -> entity.getColumns().stream())
                .filter(column -> StringUtils.containsIgnoreCase(column.getName(), searchTerm))
                .collect(Collectors.toList());
    }

    // Resource keys are case-insensitive and stored upper-case
    private String getResourceKey(String modelName) {
        return modelName.toUpperCase();
    }
}
