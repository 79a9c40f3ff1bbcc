/*
 * Maps a tagged demo record to the DEMO_TAG table: a required name, a required link to one
 * resource, and a collection of tags. The constructors set the fields; the class has no setters,
 * so those values can only be changed by the persistence provider or through the mutable tag
 * collection. The protected no-argument constructor exists for the provider to use when it loads
 * rows.
 */
package biz.fenrevo.demo.entity;

import biz.fenrevo.resource.entity.ResourceEntity;
import biz.fenrevo.tagging.entity.TagEntity;

import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Queries must refer to this entity as Demo, not by its class name.
 */
@Entity(name = "Demo")
@Table(name = "DEMO_TAG")
public class DemoTaggingEntity {

    @Id
    @Column(name = "DEMO_ID")
    @GeneratedValue
    private Long demoEntityId;

    @Column(name = "DEMO_ENTITY_NAME", nullable = false)
    private String demoEntityName;

    @ManyToOne
    @JoinColumn(name = "RESOURCE_ID", nullable = false, unique = true)
    private ResourceEntity resource;

    @OneToMany
    private Collection<TagEntity> demoEntityTags = new ArrayList<TagEntity>();

    protected DemoTaggingEntity() {
    }

    public DemoTaggingEntity(final Long demoEntityId, final String demoEntityName,
            final ResourceEntity resource) {
        this.demoEntityId = demoEntityId;
        this.demoEntityName = demoEntityName;
        this.resource = resource;
    }

    public DemoTaggingEntity(final Long demoEntityId, final String demoEntityName,
            final ResourceEntity resource,
            final Collection<TagEntity> demoEntityTags) {
        this.demoEntityId = demoEntityId;
        this.demoEntityName = demoEntityName;
        this.resource = resource;
        this.demoEntityTags = demoEntityTags;
    }

    public DemoTaggingEntity(final String demoEntityName, final ResourceEntity resource,
            final Collection<TagEntity> demoEntityTags) {
        this.demoEntityName = demoEntityName;
        this.resource = resource;
        this.demoEntityTags = demoEntityTags;
    }

    public Long getDemoEntityId() {
        return demoEntityId;
    }

    public String getDemoEntityName() {
        return demoEntityName;
    }

    public Collection<TagEntity> getDemoEntityTags() {
        // Returns the stored collection itself, so a caller's changes alter this entity's tags.
        return demoEntityTags;
    }

    public ResourceEntity getResource() {
        return resource;
    }
}
