/*
 * Seeds the demo's authorization and content data when the bundle starts, using services looked up
 * through ServiceLocatorUtil on each call. Two roles, four authenticated resources, the demo pages
 * and VIEW grants are each read by name or checked first, and created only when missing. The order
 * matters: roles, resources and pages must exist before permissions, role inheritance and role
 * membership refer to their resource ids. Sample tags are added last. stop leaves everything in
 * place.
 */
package biz.fenrevo.demo.init;

import biz.fenrevo.authentication.api.AuthenticatedResourceType;
import biz.fenrevo.authentication.api.AuthenticationService;
import biz.fenrevo.authentication.api.AuthenticationServiceException;
import biz.fenrevo.authentication.api.dto.AuthenticatedResource;
import biz.fenrevo.authorization.api.AuthorizationService;
import biz.fenrevo.authorization.api.PermissionChecker;
import biz.fenrevo.authorization.api.dto.Role;
import biz.fenrevo.simpleweb.api.SimplewebService;
import biz.fenrevo.simpleweb.api.dto.Page;
import biz.fenrevo.tagging.api.TaggingService;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.util.Set;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class DatabaseInit implements BundleActivator {
    /**
     * Page names are the lookup keys for readPageByName. Editing one makes the next start create a
     * new page under the new name and leaves the old page and its grants as they were.
     */
    private static final String AUTHORIZED_XHTML = "/pages/authorization/authorized.xhtml";
    private static final String AUTHORIZATION_XHTML = "/pages/authorization/authorization.xhtml";
    private static final String AUTHENTICATION_XHTML =
            "/pages/authentication/authentication.xhtml";
    private static final String AUTHENTICATION_FORGOT_PSW_XHTML =
            "/pages/authentication/forgotPsw.xhtml";
    private static final String AUTOCOMPLETE_XHTML = "/pages/autoComplete/autoComplete.xhtml";
    private static final String CALENDAR_XHTML = "/pages/calendar/calendar.xhtml";
    private static final String DATASCROLLER_XHTML = "/pages/dataScroller/dataScroller.xhtml";
    private static final String FILEUPLOAD_XHTML = "/pages/fileUpload/fileUpload.xhtml";
    private static final String LOCALIZATION_XHTML = "/pages/localization/localization.xhtml";
    private static final String MENU_XHTML = "/pages/menu/menu.xhtml";
    private static final String POPUP_PANEL_XHTML = "/pages/popup-panel/popup-panel.xhtml";
    private static final String TABS_XHTML = "/pages/tabs/tabs.xhtml";
    private static final String TOOLTIP_XHTML = "/pages/tooltip/tooltip.xhtml";
    private static final String TIMEREPORT_XHTML = "/pages/visualTimeLine/timereport.xhtml";
    private static final String VISUALTIMELINE_XHTML =
            "/pages/visualTimeLine/visualTimeline.xhtml";
    private static final String FORCERENDER_XHTML = "/pages/forceRender/forceRender.xhtml";
    private static final String CONTEXTMENU_XHTML = "/pages/contextMenu/contextMenu.xhtml";
    private static final String TAGGING_XHTML = "/pages/tagging/tagging.xhtml";
    private static final String MIMESTORE_XHTML = "/pages/mimestore/mimestore.xhtml";
    private static final String CAPTCHA_XHTML = "/pages/captcha/captcha.xhtml";
    private static final String PAGES_LOGIN_XHTML = "/pages/login.xhtml";
    private static final String PAGES_LOST_PSW_XHTML = "/pages/forgotPsw.xhtml";
    private static final String PAGES_UPDATE_LOST_PSW_XHTML = "/pages/updateForgotPsw.xhtml";
    private static final String PAGES_INDEX_XHTML = "/pages/index.xhtml";
    private static final String FORM_CHECK = "/pages/formCheck/formCheck.xhtml";

    /**
     * These names are used twice: to find or create the roles, and by name in addRoleInheritance
     * and addResourceToRole. Both uses must keep the same string.
     */
    private static final String R_GUEST = "guestRole";
    private static final String R_USER = "userRole";
    /**
     * Each principal is also the default credential passed when its resource is first created.
     */
    private static final String P_SYSTEM = "system";
    private static final String P_GUEST = "guest";
    private static final String P_USER = "user";
    private static final String P_SUPERUSER = "superuser";
    /** The setting (framework or system property) of the superuser's credential. */
    private static final String SUPERUSER_CREDENTIAL = "biz.fenrevo.demo.superuser.credential";

    /**
     * Checks with the PermissionChecker before adding, so a repeated start does not add the same
     * VIEW grant again. The null fourth argument is passed through unchanged.
     */
    private void addViewPermissionToRole(final Role role, final Page page,
            final AuthorizationService as, final PermissionChecker pc) {
        if (!pc.hasPermission(role.getResourceId(), "VIEW", page.getResourceId(), null)) {
            as.addPermission(role.getResourceId(), "VIEW", page.getResourceId());
        }
    }

    /**
     * Finds the resource by principal and creates it only if absent. An existing resource is
     * returned as is, so credential and active are used only on first creation. For example,
     * changing the superuser setting later does not alter a stored superuser.
     */
    private AuthenticatedResource initAuthenticatedResource(final AuthenticatedResourceType type,
            final String principal, final String credential, final boolean active)
            throws AuthenticationServiceException {
        AuthenticationService authenticationService =
                ServiceLocatorUtil.getService(AuthenticationService.class);
        AuthenticatedResource authenticatedResource =
                authenticationService.readAuthcResourceByPrincipal(principal);
        if (authenticatedResource == null) {
            authenticatedResource = authenticationService.createAuthcResourceWithResource(
                    principal, credential, null, active);
        }

        // Links the type to this resource only when no resource holds that type yet. A null type,
        // as for the plain user, skips this step. If another principal already holds the type, the
        // returned resource is not linked.
        if ((type != null) && (authenticationService.readAuthcResourceByType(type) == null)) {
            authenticationService.createAuthcConfig(type,
                    authenticatedResource.getAuthenticatedResourceId());
        }
        return authenticatedResource;
    }

    /**
     * Returns the stored page with this name, or a newly created one if none exists.
     */
    private Page initPage(final String name) {
        SimplewebService simplewebService = ServiceLocatorUtil.getService(SimplewebService.class);
        Page page = simplewebService.readPageByName(name);
        if (page == null) {
            page = simplewebService.createPage(name);
        }
        return page;
    }

    /**
     * Returns the stored role with this name, or a newly created one if none exists.
     */
    private Role initRole(final String roleName) {
        AuthorizationService authorizationService =
                ServiceLocatorUtil.getService(AuthorizationService.class);
        Role role = authorizationService.getRoleByName(roleName);

        if (role == null) {
            role = authorizationService.createRole(roleName);
        }
        return role;
    }

    /**
     * Unlike the other helpers, this reads nothing first. Every start passes the same four names
     * to createTag, and what a repeat does is up to TaggingService.
     */
    private void initTags() {
        TaggingService taggingService = ServiceLocatorUtil.getService(TaggingService.class);
        taggingService.createTag("apple");
        taggingService.createTag("apple street");
        taggingService.createTag("pear");
        taggingService.createTag("alma");
    }

    /**
     * Runs once per bundle start. Any exception from a service stops the remaining steps, and
     * records created before it stay in place.
     */
    @Override
    public void start(final BundleContext context) throws Exception {
        Role guestRole = initRole(R_GUEST);
        Role userRole = initRole(R_USER);
        // The system and guest resources are created inactive, while superuser and user are
        // active. Each uses its principal as its credential, unless the superuser's setting names
        // another.
        initAuthenticatedResource(AuthenticatedResourceType.SYSTEM, P_SYSTEM, P_SYSTEM, false);

        AuthenticatedResource guest = initAuthenticatedResource(AuthenticatedResourceType.GUEST,
                P_GUEST, P_GUEST, false);

        // Example: when the setting is absent this returns null, and the superuser is created with
        // the credential "superuser".
        String superuserCredential = context.getProperty(SUPERUSER_CREDENTIAL);
        initAuthenticatedResource(AuthenticatedResourceType.SUPER_USER, P_SUPERUSER,
                (superuserCredential == null) ? P_SUPERUSER : superuserCredential, true);

        // Kept for the role assignment below. Its null type means no type configuration is made
        // for it.
        AuthenticatedResource user = initAuthenticatedResource(null, P_USER, P_USER, true);

        Page index = initPage(PAGES_INDEX_XHTML);
        Page login = initPage(PAGES_LOGIN_XHTML);
        Page lostPsw = initPage(PAGES_LOST_PSW_XHTML);
        Page updateLostPsw = initPage(PAGES_UPDATE_LOST_PSW_XHTML);
        Page authorization = initPage(AUTHORIZATION_XHTML);
        Page authentication = initPage(AUTHENTICATION_XHTML);
        Page authenticationForgotPsw = initPage(AUTHENTICATION_FORGOT_PSW_XHTML);
        Page autoComplete = initPage(AUTOCOMPLETE_XHTML);
        Page calendar = initPage(CALENDAR_XHTML);
        Page dataScroller = initPage(DATASCROLLER_XHTML);
        Page fileUpload = initPage(FILEUPLOAD_XHTML);
        Page localization = initPage(LOCALIZATION_XHTML);
        Page menu = initPage(MENU_XHTML);
        Page popupPanel = initPage(POPUP_PANEL_XHTML);
        Page tabs = initPage(TABS_XHTML);
        Page tooltip = initPage(TOOLTIP_XHTML);
        Page timereport = initPage(TIMEREPORT_XHTML);
        Page visualTimeline = initPage(VISUALTIMELINE_XHTML);
        Page forceRender = initPage(FORCERENDER_XHTML);
        Page contextMenu = initPage(CONTEXTMENU_XHTML);
        Page tagging = initPage(TAGGING_XHTML);
        Page mimestore = initPage(MIMESTORE_XHTML);
        Page captcha = initPage(CAPTCHA_XHTML);
        Page formCheck = initPage(FORM_CHECK);
        // This page is created but given no VIEW grant here.
        initPage(AUTHORIZED_XHTML);

        // Fetched only after every page exists, because the grants below need each page's resource
        // id.
        AuthorizationService as =
                ServiceLocatorUtil.getService(AuthorizationService.class);
        PermissionChecker pc = ServiceLocatorUtil.getService(PermissionChecker.class);

        // Add permission to the guest role.
        addViewPermissionToRole(guestRole, index, as, pc);
        addViewPermissionToRole(guestRole, login, as, pc);
        addViewPermissionToRole(guestRole, lostPsw, as, pc);
        addViewPermissionToRole(guestRole, updateLostPsw, as, pc);

        // Add permission to the user role.
        Set<Long> parentResourceIds = as.findParentResourceIds(userRole.getResourceId());

        // The test is on any parent of the user role. If it already has some other parent, the
        // guest inheritance is not added even when it is absent.
        if ((parentResourceIds == null) || parentResourceIds.isEmpty()) {
            // Add inheritance between the roles
            as.addRoleInheritance(R_GUEST, R_USER);
        }
        // The user role gets VIEW on each feature page. The four guest pages are granted only to
        // the guest role.
        addViewPermissionToRole(userRole, authorization, as, pc);
        addViewPermissionToRole(userRole, authentication, as, pc);
        addViewPermissionToRole(userRole, authenticationForgotPsw, as, pc);
        addViewPermissionToRole(userRole, autoComplete, as, pc);
        addViewPermissionToRole(userRole, calendar, as, pc);
        addViewPermissionToRole(userRole, dataScroller, as, pc);
        addViewPermissionToRole(userRole, fileUpload, as, pc);
        addViewPermissionToRole(userRole, localization, as, pc);
        addViewPermissionToRole(userRole, menu, as, pc);
        addViewPermissionToRole(userRole, popupPanel, as, pc);
        addViewPermissionToRole(userRole, tabs, as, pc);
        addViewPermissionToRole(userRole, tooltip, as, pc);
        addViewPermissionToRole(userRole, timereport, as, pc);
        addViewPermissionToRole(userRole, visualTimeline, as, pc);
        addViewPermissionToRole(userRole, forceRender, as, pc);
        addViewPermissionToRole(userRole, contextMenu, as, pc);
        addViewPermissionToRole(userRole, tagging, as, pc);
        addViewPermissionToRole(userRole, mimestore, as, pc);
        addViewPermissionToRole(userRole, captcha, as, pc);
        addViewPermissionToRole(userRole, formCheck, as, pc);

        // Add resource of the guest to the guest role
        parentResourceIds = as.findParentResourceIds(guest.getResourceId());

        // The guest resource joins the guest role only if it has no parent at all. If it is
        // already in any role, nothing is added.
        if ((parentResourceIds == null) || parentResourceIds.isEmpty()) {
            as.addResourceToRole(R_GUEST, guest.getResourceId());
        }

        // Add resource of the user to the user role
        parentResourceIds = as.findParentResourceIds(user.getResourceId());

        // Same rule for the user resource: it is assigned to the user role only when it has no
        // parent yet.
        if ((parentResourceIds == null) || parentResourceIds.isEmpty()) {
            as.addResourceToRole(R_USER, user.getResourceId());
        }

        // Tags are seeded after the authorization data and do not depend on it.
        initTags();
    }

    /**
     * Nothing is undone on stop, so the seeded data remains for the next start to find and reuse.
     */
    @Override
    public void stop(final BundleContext context) throws Exception {
    }
}
