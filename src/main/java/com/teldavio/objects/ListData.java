/*
 * Empty base type that lets list entries of different kinds share one type.
 */
package com.teldavio.objects;

public class ListData 
{
}
