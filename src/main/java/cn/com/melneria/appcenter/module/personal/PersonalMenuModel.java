/*
 * Holds nothing: an empty class with only a no-argument constructor.
 */
package cn.com.melneria.appcenter.module.personal;

public class PersonalMenuModel {

    public PersonalMenuModel() {
    }

}
