/*
 * Converts between Unix-style permission strings and Ozone ACL lists in both directions.
 * toOzoneAcls splits a ten-character mode string into owner, group and other triples, and turns
 * each triple into an ACL type set through chmodToAclSet. getPermission picks the first USER,
 * GROUP and WORLD entries and rebuilds a mode string through aclListToChmod. The two mappings are
 * not exact inverses: READ_ACL alone reads back as r, and ALL reads back as rwx.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone;

import jakarta.validation.constraints.NotBlank;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.hadoop.ozone.OzoneAcl;
import org.apache.hadoop.ozone.security.acl.IAccessAuthorizer;

@Slf4j
public class OzoneAgentUtils {

    private OzoneAgentUtils() {
    }

    public static LocationPermission getPermission(final List<OzoneAcl> ozoneAcls, boolean isFolder) {
        if (ozoneAcls == null || ozoneAcls.isEmpty()) {
            // With no ACLs, the permission is only the type character d or -, and there is no
            // owner or group.
            return new LocationPermission(null, null, isFolder ? "d" : "-");
        }
        Optional<OzoneAcl> userAcl = findAclByType(ozoneAcls, IAccessAuthorizer.ACLIdentityType.USER);
        Optional<OzoneAcl> groupAcl = findAclByType(ozoneAcls, IAccessAuthorizer.ACLIdentityType.GROUP);
        Optional<OzoneAcl> worldAcl = findAclByType(ozoneAcls, IAccessAuthorizer.ACLIdentityType.WORLD);

        // A missing identity type yields ---. For example, a file with only a USER ACL holding
        // READ and WRITE gives -rw-------.
        String userPerm = userAcl.map(u -> aclListToChmod(u.getAclList())).orElse("---");
        String groupPerm = groupAcl.map(g -> aclListToChmod(g.getAclList())).orElse("---");
        String worldPerm = worldAcl.map(w -> aclListToChmod(w.getAclList())).orElse("---");

        String permission = (isFolder ? "d" : "-") + userPerm + groupPerm + worldPerm;
        return new LocationPermission(
                userAcl.map(OzoneAcl::getName).orElse(null),
                groupAcl.map(OzoneAcl::getName).orElse(null),
                permission);
    }

    private static Optional<OzoneAcl> findAclByType(
            final List<OzoneAcl> ozoneAcls,
            final IAccessAuthorizer.ACLIdentityType identityType) {
        // Only the first ACL of the given type counts; later entries of the same type are ignored.
        return ozoneAcls
                .stream()
                .filter(ozoneAcl -> identityType.equals(ozoneAcl.getType()))
                .findFirst();
    }

    public static List<OzoneAcl> toOzoneAcls(final String permission, final String userName, final String groupName) {
        var effectivePermission = StringUtils.isBlank(permission) ? "drwxr-xr-x" : permission;
        // A blank permission falls back to drwxr-xr-x, and any string shorter than ten characters
        // falls back to rwxr-xr-x. The first character is dropped without checking what it is.
        String perms = effectivePermission.length() >= 10 ? effectivePermission.substring(1) : "rwxr-xr-x"; // remove directory char

        // Example: -rw-r----- splits into rw-, r-- and ---. The user gets READ, READ_ACL, WRITE
        // and WRITE_ACL, the group gets READ and READ_ACL, and world gets an empty set.
        String userPerms = perms.substring(0, 3);
        String groupPerms = perms.substring(3, 6);
        String worldPerms = perms.substring(6, 9);

        List<OzoneAcl> acls = new ArrayList<>();

        // A blank user name or group name produces no entry for that identity.
        if (StringUtils.isNotBlank(userName)) {
            acls.add(OzoneAcl.of(
                    IAccessAuthorizer.ACLIdentityType.USER,
                    userName,
                    OzoneAcl.AclScope.ACCESS,
                    chmodToAclSet(userPerms)));
        }

        if (StringUtils.isNotBlank(groupName)) {
            acls.add(OzoneAcl.of(
                    IAccessAuthorizer.ACLIdentityType.GROUP,
                    groupName,
                    OzoneAcl.AclScope.ACCESS,
                    chmodToAclSet(groupPerms)));
        }

        // A WORLD entry is always added under the fixed name WORLD, even when its ACL set is
        // empty.
        acls.add(OzoneAcl.of(
                IAccessAuthorizer.ACLIdentityType.WORLD,
                "WORLD",
                OzoneAcl.AclScope.ACCESS,
                chmodToAclSet(worldPerms)));

        return acls;
    }

    static EnumSet<IAccessAuthorizer.ACLType> chmodToAclSet(final String chmod) {
        final EnumSet<IAccessAuthorizer.ACLType> aclTypes = EnumSet.noneOf(IAccessAuthorizer.ACLType.class);

        // Each position is checked only for its own letter. Any other character there grants
        // nothing, and so do positions missing from a short string.
        if (!chmod.isEmpty() && chmod.charAt(0) == 'r') {
            aclTypes.add(IAccessAuthorizer.ACLType.READ);
            aclTypes.add(IAccessAuthorizer.ACLType.READ_ACL);
        }

        if (chmod.length() > 1 && chmod.charAt(1) == 'w') {
            aclTypes.add(IAccessAuthorizer.ACLType.WRITE);
            aclTypes.add(IAccessAuthorizer.ACLType.WRITE_ACL);
        }

        if (chmod.length() > 2 && chmod.charAt(2) == 'x') {
            // x maps to LIST; no other type is added for it.
            aclTypes.add(IAccessAuthorizer.ACLType.LIST);
        }

        return aclTypes;
    }

    static List<IAccessAuthorizer.ACLType> chmodToAclList(final String chmod) {
        // The list follows EnumSet iteration order, which is the declaration order of ACLType, not
        // the order of the characters.
        return new ArrayList<>(chmodToAclSet(chmod));
    }

    private static String aclListToChmod(final List<IAccessAuthorizer.ACLType> aclList) {
        // ALL returns full rwx regardless of any other entries in the list.
        if (aclList.contains(IAccessAuthorizer.ACLType.ALL)) {
            return "rwx";
        }

        char r = (aclList.contains(IAccessAuthorizer.ACLType.READ) || aclList.contains(IAccessAuthorizer.ACLType.READ_ACL)) ? 'r' : '-';
        char w = (aclList.contains(IAccessAuthorizer.ACLType.WRITE) || aclList.contains(IAccessAuthorizer.ACLType.WRITE_ACL)) ? 'w' : '-';
        char x = aclList.contains(IAccessAuthorizer.ACLType.LIST) ? 'x' : '-';

        return String.valueOf(r) + w + x;
    }

    /**
     * The NotBlank rule applies only when the record goes through bean validation; the constructor
     * itself does not check it.
     */
    public record LocationPermission(String userName, String groupName, @NotBlank(message = "Permission string is mandatory") String permission) {
    }
}
