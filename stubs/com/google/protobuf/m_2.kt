// Stand-in for a protobuf message shape.
package com.google.protobuf

open class m_2
