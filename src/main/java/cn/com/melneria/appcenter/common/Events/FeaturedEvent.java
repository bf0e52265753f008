/*
 * Empty event class with no fields, so only its type tells subscribers which event arrived.
 */
package cn.com.melneria.appcenter.common.Events;

public class FeaturedEvent {

}
