/*
 * Builds the dashboard menu entries through one shared, eagerly created instance; each entry pairs
 * an icon, a label string resource and a numeric id.
 */
package com.belrolix.models;

import com.belrolix.adapters.MenuItemsObject;
import com.belrolix.novotaxi.R;

import java.util.ArrayList;
import java.util.List;

public class MenuItems {

    private static MenuItems instance = new MenuItems();
    List<MenuItemsObject> itemsObjects;

    public static MenuItems getInstance(){
        return instance;
    }

    public List<MenuItemsObject> getMenuItems(){

        // A new list replaces the field on every call, so a list returned earlier is not changed
        // by later calls.
        itemsObjects = new ArrayList<>();

        itemsObjects.add(new MenuItemsObject(R.mipmap.ic_dash_hammer, R.string.label_menu_estados, 1));
        itemsObjects.add(new MenuItemsObject(R.mipmap.ic_dash_car, R.string.label_menu_carreras, 2));
        itemsObjects.add(new MenuItemsObject(R.mipmap.ic_dash_list, R.string.label_menu_ofertas, 3));
        itemsObjects.add(new MenuItemsObject(R.mipmap.ic_dash_cola, R.string.label_menu_servicios, 4));
        itemsObjects.add(new MenuItemsObject(R.mipmap.ic_dash_map, R.string.label_menu_mapa, 5));
        itemsObjects.add(new MenuItemsObject(R.mipmap.ic_dash_chat, R.string.label_menu_chat, 6));
        // Position and id differ here: the entry with id 8 comes before the one with id 7, so an
        // entry's id is not its index in the list.
        itemsObjects.add(new MenuItemsObject(R.mipmap.ic_dash_folder, R.string.label_menu_history, 8));
        itemsObjects.add(new MenuItemsObject(R.mipmap.ic_dash_config, R.string.label_menu_configuracion, 7));

        return itemsObjects;
    }
}
