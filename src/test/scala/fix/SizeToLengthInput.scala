package fix

// Input of SizeToLength's test, compiled with SemanticDB
object SizeToLengthInput {
  def params(s: String, a: Array[Int]): Int = s.size + a.size
  def locals: Int = {
    val s: String = "abc"
    val a = Array(1, 2)
    val l = List(1)
    s.size + a.size + l.size
  }
}
