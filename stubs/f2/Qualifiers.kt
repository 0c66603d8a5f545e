// Stand-in for the component library's executor qualifier annotations.
package f2

annotation class a_2
annotation class b_2
annotation class c_2
annotation class d_2
