/*
 * JSF bean that lists samples from the authorization service and grants or revokes the current
 * authorized resource's VIEW permission on one fixed page. Each method looks up the services it
 * needs through ServiceLocatorUtil on every call; none are held in fields. Adding a sample first
 * creates a resource, then stores the typed name under that resource's id, then reloads the list,
 * so the table shows the service's contents after each add.
 */
package biz.fenrevo.demo.bean;

import biz.fenrevo.authorization.api.AuthorizationService;
import biz.fenrevo.authorization.api.context.AuthorizationContext;
import biz.fenrevo.authorization.api.dto.Sample;
import biz.fenrevo.authorization.entity.SampleEntity;
import biz.fenrevo.resource.api.ResourceService;
import biz.fenrevo.resource.api.dto.Resource;
import biz.fenrevo.simpleweb.api.SimplewebService;
import biz.fenrevo.simpleweb.api.dto.Page;
import biz.fenrevo.util.lang.faces.MessageUtil;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.io.Serializable;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.event.ActionEvent;
import javax.faces.model.ListDataModel;

/**
 * Authorization demo bean to add and list samples and to allow or deny viewing a page.
 */
public class AuthorizationBean implements Serializable {

  private static final long serialVersionUID = 1L;

  private String newSampleName;

  /**
   * Rebuilt by refresh as a new model each time rather than changed in place, so the view gets a
   * fresh model after every add.
   */
  private ListDataModel<Sample> samplesDataModel;

  public AuthorizationBean() {
    // Loads the sample list during construction so the table has data before any action runs.
    refresh();
  }

  public void add(final ActionEvent actionEvent) {
    AuthorizationService authorizationService =
        ServiceLocatorUtil.getService(AuthorizationService.class);

    ResourceService resourceService = ServiceLocatorUtil.getService(ResourceService.class);

    // The resource has to exist first because its generated id is the key the sample name is
    // stored under.
    Resource resource = resourceService.createResource(SampleEntity.class.getName());
    authorizationService.addSampleName(resource.getResourceId(), newSampleName);
    // Reloads so the sample just added appears in the data model.
    refresh();
  }

  public void allow(final ActionEvent actionEvent) {
    SimplewebService simplewebService =
        ServiceLocatorUtil.getService(SimplewebService.class);
    Page authorizedPage = simplewebService.readPageByName("/pages/authorization/authorized.xhtml");

    // Without the page row there is no resource id to grant on, so the user is told to initialise
    // the database and nothing else happens.
    if (authorizedPage == null) {
      MessageUtil.showMessage(FacesMessage.SEVERITY_ERROR,
          "Page not configured in database, go to init.jsf to initialize database properly!");
      return;
    }

    Long authorizedResourceId = AuthorizationContext.getCurrentInstance().getAuthorizedResourceId();

    AuthorizationService as = ServiceLocatorUtil.getService(AuthorizationService.class);
    // Grants VIEW from the current authorized resource to the page's own resource id; deny below
    // does the reverse with removePermission on the same three values.
    as.addPermission(authorizedResourceId, "VIEW", authorizedPage.getResourceId());
  }

  public void deny(final ActionEvent actionEvent) {
    SimplewebService simplewebService =
        ServiceLocatorUtil.getService(SimplewebService.class);
    Page authorizedPage = simplewebService.readPageByName("/pages/authorization/authorized.xhtml");

    if (authorizedPage == null) {
      MessageUtil.showMessage(FacesMessage.SEVERITY_ERROR,
          "Page not configured in database, go to init.jsf to initialize database properly!");
      return;
    }

    Long authorizedResourceId = AuthorizationContext.getCurrentInstance().getAuthorizedResourceId();

    AuthorizationService as = ServiceLocatorUtil.getService(AuthorizationService.class);
    as.removePermission(authorizedResourceId, "VIEW", authorizedPage.getResourceId());
  }

  public String getNewSampleName() {
    return newSampleName;
  }

  public ListDataModel<Sample> getSamplesDataModel() {
    return samplesDataModel;
  }

  private void refresh() {
    AuthorizationService authorizationService =
        ServiceLocatorUtil.getService(AuthorizationService.class);

    List<Sample> samples = authorizationService.findSamples();
    samplesDataModel = new ListDataModel<Sample>(samples);
  }

  public void setNewSampleName(final String newSampleName) {
    this.newSampleName = newSampleName;
  }

}
