// Stand-in for the database client's online state.
package core

enum class OnlineState { UNKNOWN, ONLINE, OFFLINE }
