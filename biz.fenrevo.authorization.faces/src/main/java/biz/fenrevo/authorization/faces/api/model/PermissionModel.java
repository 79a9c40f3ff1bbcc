/*
 * Declares a permission model class that currently holds no fields or behavior.
 */
package biz.fenrevo.authorization.faces.api.model;

public class PermissionModel {

}
