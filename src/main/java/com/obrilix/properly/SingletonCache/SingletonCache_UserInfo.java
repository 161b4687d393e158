/*
 * Keeps a Parse user's profile in static fields: role, names, email, language, phone, a ParseFile
 * photo, one notification string per role and an image rotation value. Singleton_UserInfo fills
 * most of them in one call, while individual setters change single fields later. Getters read the
 * same statics whatever instance is used, and String fields read null until something sets them.
 */
package com.obrilix.properly.SingletonCache;

import com.parse.ParseFile;

public class SingletonCache_UserInfo {

    //parse server user objects
    private static int Role;
    private static String Username;
    private static String Firstname;
    private static String Lastname;
    private static String Email;
    private static String Language;
    private static String Phone;
    private static ParseFile Userphoto;
    private static String OwnerNotification;
    private static String CleanerNotification;

    /**
     * Starts at -1 rather than 0 and is not touched by Singleton_UserInfo, so it stays -1 until
     * setImageRotation is called.
     */
    private static int imageRotation=-1;
    private static SingletonCache_UserInfo reference = null;

    public static SingletonCache_UserInfo getInstance(){
        if (reference == null) {
            synchronized (SingletonCache_UserInfo.class) {
                if (reference == null) {
                    reference = new SingletonCache_UserInfo();
                }
            }
        }
        return reference;
    }

    /**
     * An ordinary method despite its name, called on the instance from getInstance(); it writes
     * class-wide statics, so the last call wins for every reader. Role 1 selects the owner branch
     * and any other role, including 0, the cleaner branch; only the chosen notification field is
     * written, the other keeping its earlier value.
     */
    public void Singleton_UserInfo(int role, String username, String firstname, String lastname, String email, String phone, ParseFile userphoto, String language, String notification) {
        Role = role;
        Username = username;
        Firstname = firstname;
        Lastname = lastname;
        Email = email;
        Phone = phone;
        Userphoto = userphoto;
        Language=language;
        // role 1 is the owner
        if (role==1){
            // A missing or wrong-length string is replaced by the fixed default; e.g. role 1 with
            // "1111" has length 4, not 6, so "111117" is stored.
            if (notification==null||notification.length()!=6){
                OwnerNotification="111117";
            }else {
                OwnerNotification=notification;
            }
        }else{
            // Same check with a length of three; e.g. role 2 with "10" has length 2, so "117" is
            // stored.
            if (notification==null||notification.length()!=3){
                CleanerNotification="117";
            }else {
                CleanerNotification=notification;
            }
        }


    }


    public static int getRole() {
        return Role;
    }

    public static void setRole(int role) {
        Role = role;
    }

    public static String getUsername() {
        return Username;
    }

    public static void setUsername(String username) {
        Username = username;
    }

    public static String getFirstname() {
        return Firstname;
    }

    public static void setFirstname(String firstname) {
        Firstname = firstname;
    }

    public static String getLastname() {
        return Lastname;
    }

    public static void setLastname(String lastname) {
        Lastname = lastname;
    }

    public static String getEmail() {
        return Email;
    }

    public static void setEmail(String email) {
        Email = email;
    }

    public static String getLanguage() {
        return Language;
    }

    public static void setLanguage(String language) {
        Language = language;
    }

    public static String getPhone() {
        return Phone;
    }

    public static void setPhone(String phone) {
        Phone = phone;
    }

    public static ParseFile getUserphoto() {
        return Userphoto;
    }

    public static void setUserphoto(ParseFile userphoto) {
        Userphoto = userphoto;
    }

    public static String getOwnerNotification() {
        return OwnerNotification;
    }

    public static void setOwnerNotification(String ownerNotification) {
        OwnerNotification = ownerNotification;
    }

    public static String getCleanerNotification() {
        return CleanerNotification;
    }

    public static void setCleanerNotification(String cleanerNotification) {
        CleanerNotification = cleanerNotification;
    }

    public static int getImageRotation() {
        return imageRotation;
    }

    public static void setImageRotation(int imageRotation) {
        SingletonCache_UserInfo.imageRotation = imageRotation;
    }

    public static SingletonCache_UserInfo getReference() {
        return reference;
    }

    /**
     * Replaces the cached instance; passing null makes the next getInstance() build a new one, but
     * the static profile fields keep their values either way.
     */
    public static void setReference(SingletonCache_UserInfo reference) {
        SingletonCache_UserInfo.reference = reference;
    }
}
